/*
 * Keeps a per-install device id and a shared secret in SharedPreferences and exchanges JSON with
 * whichever candidate server answers first. init loads the saved state and rebuilds the device id.
 * It must run first, because sync returns "ok" without contacting anything while the preferences
 * are unset. sync, version and feedback each walk baseList in order: only the player's override if
 * one is set, otherwise the two HTTPS bases. A base that succeeds is saved for later. Every
 * request goes through ZalvebexTls.open, and postTo/readJson turn any reply into a JSONObject with
 * an "ok" field.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Zalvebex online account layer for the Android game client:
 * device registration and feedback against a list of candidate servers.
 * The device id is derived from android_id.
 */
object ZalvebexNet {
    private const val BASE_DOMAIN_MAIN = "https://main.example"
    private const val BASE_CLOUD = "https://203.0.113.10:8443"   // 云 HTTPS（自签证书，由 ZalvebexTls 信任）
    private const val BASE_CLOUD_HTTP = "http://203.0.113.10:8181" // 云 HTTP（明文，不自动兜底）
    private const val BASE_DOMAIN = "http://dyn.example:8080"
    private const val BASE_LAN = "http://192.168.0.111:8080"

    /**
     * A null value means init has not run yet; once it is set, init returns early, so repeated
     * calls never reload the stored values.
     */
    private var sp: SharedPreferences? = null
    /**
     * post() targets this field, and sync overwrites it with each candidate it tries, so after a
     * failed sync it holds the last base tried.
     */
    private var base: String = BASE_DOMAIN_MAIN
    @JvmField
    var deviceId: String = ""
    private var secret: String = ""
    private var androidId: String = ""
    /** 玩家手动填的局域网地址（可空） */
    var lanOverride: String = ""

    fun init(ctx: Context) {
        if (sp != null) return
        sp = ctx.getSharedPreferences("zalvebex_net", Context.MODE_PRIVATE)
        deviceId = sp!!.getString("device_id", "") ?: ""
        secret = sp!!.getString("secret", "") ?: ""
        base = sp!!.getString("base", BASE_DOMAIN_MAIN) ?: BASE_DOMAIN_MAIN
        lanOverride = sp!!.getString("lan_ip", "") ?: ""
        // device id derived from android_id
        androidId = try {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) { "" }
        // The key is the first 10 characters of android_id; if android_id is shorter, the key is
        // the model's first 6 characters with non-alphanumerics stripped, plus up to 4 characters
        // of android_id. For example, model "Pixel 7" with an empty android_id gives "Pixel " →
        // "Pixel" → "game-Pixel".
        val stableKey = (if (androidId.length >= 10) androidId.take(10)
                         else Build.MODEL.take(6).replace(Regex("[^A-Za-z0-9]"), "") + androidId.take(4))
        val stable = "game-" + stableKey
        // The id is recomputed on every init and replaces any stored value, so the stored id only
        // serves to detect a change.
        if (deviceId != stable) {
            deviceId = stable
            sp!!.edit().putString("device_id", deviceId).apply()
        }
    }

    /** 注册设备，拿到 secret */
    fun sync(): String {
        if (sp == null) return "ok"
        for (b in baseList()) {
            try {
                base = b
                // The reply's error text picks the outcome: a ban marker returns "banned", a
                // mention of "secret" clears the secret and retries registration once on this
                // base, and any other failure moves to the next base.
                var r = post("/register", regBody(), 7000)
                val err = r.optString("error", "")
                if (!r.optBoolean("ok", false)) {
                    // 设备被封：直接返回 banned
                    if (err.contains("封禁")) return "banned"
                    // 旧 secret 作废：清掉重注册
                    if (err.contains("secret")) {
                        secret = ""
                        sp!!.edit().remove("secret").apply()
                        r = post("/register", regBody(), 7000)
                        val e2 = r.optString("error", "")
                        if (e2.contains("封禁")) return "banned"
                        if (!r.optBoolean("ok", false)) continue
                    } else continue
                }
                // If the reply has no "secret" field, the old secret is kept; the base that worked
                // is persisted with it.
                secret = r.optString("secret", secret)
                sp!!.edit().putString("secret", secret).putString("base", b).apply()
                return "ok"
            } catch (e: Exception) { /* next base */ }
        }
        return "nonet"
    }

    /** 检查版本：依次试每个 base，返回第一个 JSON 响应 */
    fun version(): JSONObject? {
        for (b in baseList()) {
            try {
                val c = ZalvebexTls.open("$b/version")
                c.connectTimeout = 5000; c.readTimeout = 5000
                val s = c.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                c.disconnect()
                // A body that does not start with "{" (an HTML page, for instance) counts as a
                // failure, and the next base is tried.
                if (s.trimStart().startsWith("{")) { rememberBase(b); return JSONObject(s) }
            } catch (e: Exception) { /* next base */ }
        }
        return null
    }

    private fun rememberBase(b: String) {
        // Preferences are written only when the base actually changes.
        if (base != b) { base = b; sp?.edit()?.putString("base", b)?.apply() }
    }
    fun currentBase() = base
    fun serverBases(): List<String> = baseList()
    /** 玩家在「服务器地址」里填的局域网地址，如 192.168.1.23:8080 */
    fun saveLan(ip: String) {
        lanOverride = ip.trim()
        sp?.edit()?.putString("lan_ip", lanOverride)?.apply()
    }

    // ===== internals =====

    private fun baseList(): List<String> {
        // 填了服务器地址就只连它；没填只走 HTTPS，设备 id 和 secret 不走明文
        if (lanOverride.isNotBlank())
            return listOf(if (lanOverride.startsWith("http")) lanOverride else "http://$lanOverride")
        return listOf(BASE_DOMAIN_MAIN, BASE_CLOUD)
    }

    private fun regBody(): JSONObject {
        val b = JSONObject().put("id", deviceId).put("name", Build.MODEL + "·游戏端")
        // The secret and android_id are sent only when non-empty, so a first registration carries
        // just the id and the name.
        if (secret.isNotEmpty()) b.put("secret", secret)
        if (androidId.isNotEmpty()) b.put("android_id", androidId)
        return b
    }

    /** 提交反馈，依次试每个 base。成功返回 true。 */
    fun feedback(text: String): Boolean {
        // The body is built once from the current secret and sent unchanged to each base.
        val body = JSONObject().put("device_id", deviceId).put("secret", secret).put("text", text)
        for (b in baseList()) {
            try {
                val r = postTo(b, "/feedback", body, 6000)
                if (r.optBoolean("ok", false)) { rememberBase(b); return true }
            } catch (e: Exception) { /* try next */ }
        }
        return false
    }

    /**
     * Unlike postTo, this targets the mutable base field, which sync sets before each call.
     */
    private fun post(path: String, body: JSONObject, timeoutMs: Int): JSONObject =
        postTo(base, path, body, timeoutMs)

    private fun postTo(b: String, path: String, body: JSONObject, timeoutMs: Int): JSONObject {
        val c = ZalvebexTls.open("$b$path")
        c.requestMethod = "POST"
        c.connectTimeout = timeoutMs; c.readTimeout = timeoutMs
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        return readJson(c)
    }

    private fun readJson(c: HttpURLConnection): JSONObject {
        val code = c.responseCode
        // Non-2xx responses are read from errorStream, which can be null; that case yields an
        // empty string.
        val s = (if (code in 200..299) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
        c.disconnect()
        // An empty or non-JSON body gets a synthesized {"ok": …} derived from the status code, so
        // a 2xx reply with a plain-text body counts as success.
        return if (s.isNotEmpty() && s.trimStart().startsWith("{")) JSONObject(s)
               else JSONObject().put("ok", code in 200..299)
    }
}
