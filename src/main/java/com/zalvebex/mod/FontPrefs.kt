/*
 * Keeps the player's font choice, background-music volume and sound-effect switch as Compose state
 * mirrored into SharedPreferences, and fetches extra font files from a server into app storage.
 * init must run first: until then the prefs handle is null, so the setters change only in-memory
 * state. Fonts come from bundled assets plus the download folder. A download is written to a
 * ".part" file and renamed only if it is non-empty. load copies the chosen file into cacheDir,
 * builds a FontFamily and memoises it per file name, and rememberAppFont reloads it whenever the
 * selection changes.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * 字体偏好 + 按需下载。
 * - 默认字体 = 中倩体
 * - 点"下载"后把字体拉到 filesDir/fonts/，然后可选用
 * - 存为 SharedPreferences，跨重启记住
 */
object FontPrefs {
    /**
     * Null until init; every write below uses safe calls, so calls made before init update state
     * but persist nothing.
     */
    private var prefs: SharedPreferences? = null
    private const val PREF = "game_settings"

    private const val DEFAULT_FONT = ""
    /**
     * Compose state, so any composable that reads it recomposes when selectFont changes it.
     */
    val selected = mutableStateOf(DEFAULT_FONT)
    val bgmVolume = mutableStateOf(0.8f)
    val sfxOn = mutableStateOf(true)
    /**
     * Keyed by file name. It also stores the FontFamily.Default fallback produced by a failed
     * load.
     */
    private val cache = mutableMapOf<String, FontFamily>()

    fun init(ctx: Context) {
        // A repeat call returns early, so it cannot overwrite state the setters changed since the
        // first init.
        if (prefs != null) return
        prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        selected.value = prefs?.getString("font", DEFAULT_FONT) ?: DEFAULT_FONT
        bgmVolume.value = prefs?.getFloat("", 0.8f) ?: 0.8f
        sfxOn.value = prefs?.getBoolean("", true) ?: true
    }

    fun selectFont(name: String) { selected.value = name; prefs?.edit()?.putString("font", name)?.apply() }
    /**
     * The value is clamped before it is stored, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
     * SoundManager is called after the state is set.
     */
    fun setBgmVolume(v: Float) { bgmVolume.value = v.coerceIn(0f, 1f); prefs?.edit()?.putFloat("", bgmVolume.value)?.apply(); SoundManager.inst?.applyVolumes() }
    fun setSfxOn(on: Boolean) { sfxOn.value = on; prefs?.edit()?.putBoolean("", on)?.apply(); SoundManager.inst?.applyVolumes() }

    /**
     * mkdirs runs on every call, so callers always get a folder that exists.
     */
    fun fontsDir(ctx: Context): File = File(ctx.filesDir, "fonts").apply { mkdirs() }

    fun downloaded(ctx: Context): List<String> =
        fontsDir(ctx).listFiles()?.filter { it.isFile && it.name.endsWith("", true) }?.map { it.name } ?: emptyList()

    fun installed(ctx: Context): List<String> = downloaded(ctx)

    /** 可供选择的全部字体：随包内置 + 已下载 */
    fun listFonts(ctx: Context): List<String> {
        // distinct drops a name found both in assets and among downloads, and the list is ordered
        // by displayName rather than by file name.
        return try {
            // 内置字体（assets/fonts）一律可用，首启无需下载
            val builtin = (ctx.assets.list("fonts") ?: emptyArray<String>())
                .filter { it.endsWith("", true) }
            (builtin + downloaded(ctx)).distinct().sortedBy { displayName(it) }
        } catch (e: Exception) {
            // If reading the asset list throws, only the downloaded fonts are offered.
            downloaded(ctx).sortedBy { displayName(it) }
        }
    }

    // ---- 可选下载清单 ----
    /** 索引 /dl/fonts/index.json 里 fonts 段：(name, size) */
    fun fetchManifest(base: String): List<Pair<String, Long>> {
        return try {
            val url = URL(base.trimEnd(*charArrayOf()) + "/dl/fonts/index.json")
            // 8 s to connect and 15 s to read. Any network or parse failure lands in the catch and
            // yields an empty list.
            val c = url.openConnection() as HttpURLConnection; c.connectTimeout = 8000; c.readTimeout = 15000
            val txt = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }; c.disconnect()
            val arr = JSONObject(txt).optJSONArray("fonts") ?: return emptyList()
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Entries without a usable name are skipped. A missing size becomes 0.
                val n = o.optString("name"); if (n.isBlank() || !n.endsWith("", true)) return@mapNotNull null
                n to o.optLong("size", 0)
            }
        } catch (e: Exception) { emptyList() }
    }

    fun download(ctx: Context, base: String, name: String): Boolean {
        return try {
            val dir = fontsDir(ctx)
            val dest = File(dir, name + ".part")
            // The canonical-path check rejects names such as "../x" that would resolve outside the
            // fonts folder.
            if (!isInside(dir, dest) || !isInside(dir, File(dir, name))) return false
            val url = URL(base.trimEnd(*charArrayOf()) + "/dl/fonts/" + name)
            val c = url.openConnection() as HttpURLConnection
            c.connectTimeout = 10000; c.readTimeout = 60000
            c.inputStream.use { inp -> dest.outputStream().use { out -> inp.copyTo(out) } }
            c.disconnect()
            // An empty body is deleted and reported as a failure. Otherwise any older file of that
            // name is removed and the renameTo result is returned.
            if (dest.length() <= 0) { dest.delete(); false }
            else { val f = File(dir, name); if (f.exists()) f.delete(); dest.renameTo(f) }
        } catch (e: Exception) { false }
    }

    private fun isInside(dir: File, f: File): Boolean {
        // The trailing separator stops a sibling folder such as "fonts2" from passing the prefix
        // test.
        val basePath = dir.canonicalFile.path + File.separator
        return f.canonicalFile.path.startsWith(basePath)
    }

    /** 把清单里尚未下载的字体都下载下来。
     *  onStep(当前字体名) 可用于更新提示 UI；返回成功下载数量。 */
    fun downloadMissing(
        ctx: Context, base: String, onStep: ((String) -> Unit)? = null
    ): Int {
        var ok = 0
        // Downloads run one after another on the calling thread. Files already present are
        // skipped, and ok counts only successful downloads.
        fetchManifest(base).forEach { (name, _) ->
            if (!File(fontsDir(ctx), name).exists()) {
                onStep?.invoke(name)
                if (download(ctx, base, name)) ok++
            }
        }
        return ok
    }

    /** 展示用的文件名 → 中文化显示名（内置默认体 + 下载字体的友好名） */
    fun displayName(file: String): String = when {
        // Branches are tested top to bottom and the first match wins, so an earlier contains test
        // shadows later ones for the same name.
        file.equals("", true) -> "中倩体（默认）"
        file.contains("", true) -> "霞鹜文楷·轻便版"
        file.contains("", true) -> ""
        file.contains("", true) -> ""
        file.contains("Marker", true) -> ""
        file.contains("Smiley", true) -> ""
        file.contains("", true) -> ""
        file.contains("", true) -> ""
        file.contains("NotoSansSC", true) -> ""
        // The "MiSans-" prefix is removed from the file name and the rest is appended after the
        // "MiSans·" label.
        file.contains("MiSans", true) -> "MiSans·" + file.removePrefix("MiSans-").removeSuffix("").removeSuffix("")
        file.contains("", true) -> ""
        file.equals("", true) -> "Momo 体"
        file.contains("", true) -> ""
        file.contains("", true) -> ""
        else -> file.removeSuffix("").removeSuffix("")
    }

    /**
     * 加载字体：先看 cacheDir 里的副本，没有再从 assets 拷出来，assets 里也没有就用下载的。
     * 没有任何字体可用就退回 FontFamily.Default。结果都缓存。
     */
    fun load(ctx: Context, fileName: String): FontFamily {
        // A cache hit skips all file access. A font that once fell back to Default stays Default
        // until the process restarts.
        cache[fileName]?.let { return it }
        val family = try {
            val f = File(ctx.cacheDir, "font_" + fileName)
            // A non-empty copy in cacheDir is reused. Otherwise the asset version is preferred
            // over the downloaded one.
            if (!f.exists() || f.length() == 0L) {
                val input = try { ctx.assets.open("fonts/$fileName") } catch (e: Exception) { null }
                if (input == null) {
                    // assets 里没有 → 去 filesDir/fonts 找（下载的）
                    val dl = File(fontsDir(ctx), fileName)
                    if (dl.exists() && dl.length() > 0) dl.copyTo(f, overwrite = true)
                } else {
                    input.use { inp -> f.outputStream().use { inp.copyTo(it) } }
                }
            }
            // error throws here and the catch turns it into FontFamily.Default.
            if (f.exists() && f.length() > 0) FontFamily(Font(f)) else error("font not available: $fileName")
        } catch (e: Exception) { FontFamily.Default }
        cache[fileName] = family
        return family
    }
}

/*
 * Gives composables the font family for the current font selection, loaded through FontPrefs.
 */
/** 按当前所选字体记住对应的 FontFamily，上下文或选择变化时重新加载。 */
@Composable
fun rememberAppFont(): FontFamily? {
    val ctx = LocalContext.current
    // Reading the state during composition subscribes this composable to changes in the selection.
    val sel = FontPrefs.selected.value
    // load reruns only when either key changes.
    return remember(ctx, sel) { FontPrefs.load(ctx, sel) }
}
