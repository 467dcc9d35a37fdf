/*
 * Fetches a shared story by its code and imports it, returning a success flag and a message to
 * show. Server bases are tried in order. A 2xx or 429 reply ends the loop, while other statuses or
 * exceptions move on to the next base. A 200 reply with a non-blank body is handled by its prefix:
 * 7z package, zip package, or plain JSON. Each case ends in EditorData.importAsStory and deletes
 * its temporary cache file.
 */
package com.zalvebex.mod

import android.content.Context
import android.os.Environment
import android.util.Base64
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import org.json.JSONObject

/** 拉取口令 → 导入；返回 (是否成功, 提示)。 */
internal suspend fun fetchStoryResult(code: String, context: Context): Pair<Boolean, String> {
    val bases = ZalvebexNet.serverBases()              // 多个服务器地址，依次试
    var text = ""; var rc = -1
    for (b in bases) {
        try {
            val conn = ZalvebexTls.open("$b/share/$code")
            conn.connectTimeout = 8000; conn.readTimeout = 15000
            if (ZalvebexNet.deviceId.isNotEmpty()) conn.setRequestProperty("X-Device", ZalvebexNet.deviceId)
            rc = conn.responseCode
            text = if (rc in 200..299) {
                // 按 UTF-8 读取响应体
                BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
            } else if (rc == 429) {
                // A missing or unreadable error stream gives an empty string.
                val em = (try { val es = conn.errorStream; if (es == null) null else es.bufferedReader().use { it.readText() } } catch (e: Exception) { null }) ?: ""
                // Takes the JSON "error" field, and a body that isn't JSON gives an empty message.
                val m = try { JSONObject(em).optString("error","") } catch (e: Exception) { "" }
                // The NUL-prefixed marker carries the server's message past the loop, where it is
                // stripped and returned as the failure text.
                if (m.isNotBlank()) "\u0000ERR:$m" else text
            } else {
                conn.disconnect(); continue              // 其他状态码 → 换下一个域名
            }
            conn.disconnect()
            break                                    // 拿到有效响应就停，不再换域名试
        } catch (ex: Exception) {
            // Reset here so that if the last base throws, the failure message reports HTTP -1.
            rc = -1                                  // 这个域名失败 → 换下一个
        }
    }
    // Any exception in decoding, unpacking or importing becomes a failure message with at most 120
    // characters of its text.
    return try {
        // Only exactly 200 is imported, so other 2xx replies end the loop but fall through to the
        // failure message.
        if (rc == 200 && text.isNotBlank()) {
            if (text.startsWith("data:7z;base64,")) {
                // 带图剧本包（7z）：解出 project.json，images/ 下的图写到本地 storydata 目录
                val buf = Base64.decode(text.removePrefix("data:7z;base64,"), Base64.DEFAULT)
                val files = SevenZipUtil.unpack(buf)
                var pj: String? = null
                for ((name, data) in files) {
                    // Any entry whose name ends in project.json counts, and if several do, the
                    // last one wins.
                    if (name.endsWith("project.json")) { pj = String(data, Charsets.UTF_8) }
                    else if (name.startsWith("images/")) {
                        val base = File(Environment.getExternalStorageDirectory(), "Download/storydata")
                        val o = File(base, name)
                        // Skips entries whose resolved path is not inside base, such as
                        // images/../../x.
                        if (!o.canonicalPath.startsWith(base.canonicalPath + File.separator)) continue
                        o.parentFile?.mkdirs(); o.writeBytes(data)
                    }
                }
                if (pj == null) return Pair(false, "7z 包里没有 project.json")
                val tmp = File(context.cacheDir, "fetch_$code.json"); tmp.writeText(pj)
                val okp = EditorData.importAsStory(context, tmp.absolutePath, "口令-$code"); tmp.delete()
                if (okp) Pair(true, "已导入 7z 剧本包「$code」（含图）") else Pair(false, "剧本 JSON 无效")
            } else if (text.startsWith("data:zip;base64,")) {
                // 带图剧本包（zip）：写到缓存后交给 importAsStory 导入
                val zbytes = Base64.decode(text.removePrefix("data:zip;base64,"), Base64.DEFAULT)
                val tmpZip = File(context.cacheDir, "fetch_$code.zip")
                tmpZip.writeBytes(zbytes)
                val okz = EditorData.importAsStory(context, tmpZip.absolutePath, "口令-$code"); tmpZip.delete()
                if (okz) Pair(true, "已导入带图剧本包「$code」，去开局选它") else Pair(false, "ZIP 包损坏或不是有效剧本")
            } else {
                val tmp = File(context.cacheDir, "fetch_$code.json"); tmp.writeText(text)
                val ok = EditorData.importAsStory(context, tmp.absolutePath, "口令-$code"); tmp.delete()
                if (ok) Pair(true, "已导入口令剧本「$code」，去开局选它") else Pair(false, "拉到了但不是有效剧本 JSON")
            }
        }
        else if (text.startsWith("\u0000ERR:")) Pair(false, text.removePrefix("\u0000ERR:"))
        else Pair(false, "拉取失败：口令不存在或服务器没开（HTTP $rc）")
    } catch (ex: Exception) { Pair(false, "拉取失败：" + (ex.message ?: "网络错误").take(120)) }
}
