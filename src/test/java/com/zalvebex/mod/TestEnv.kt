/*
 * Shared test harness: the stand-in community server (stubs/standin) started in-process on a free
 * port of 127.0.0.1, and a rule that readies the app before MainActivity launches: the server
 * address (lan_ip) pointed at the stand-in, all-files access granted as the system would, and the
 * app's singletons reset so that each test starts from a fresh install.
 */
package com.zalvebex.mod

import android.app.AppOpsManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.StandInServer

object TestEnv {
    val dataDir: File by lazy { Files.createTempDirectory("standin").toFile() }
    val server: StandInServer by lazy { StandInServer.start(0, dataDir) }
    val baseUrl: String get() = "http://127.0.0.1:${server.port()}"
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** The published game version that /version answers. */
    fun publishVersion(game: String) =
        File(dataDir, "version.json").writeText("""{"game":"$game","game_url":"$baseUrl/dl/game.apk","game_url2":"","game_note":"测试版"}""")

    /** All-files access as the system records it: the app-op that the settings page switches. */
    fun grantAllFiles(grant: Boolean) {
        ShadowEnvironment.addExternalDir("emulated0") // the check needs a storage volume to exist
        shadowOf(ctx.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, ctx.applicationInfo.uid, ctx.packageName,
            if (grant) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    private fun resetField(target: Any, name: String) =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, null)

    /**
     * Runs before MainActivity launches: declare it as @get:Rule(order = 0), and the activity rule
     * with order = 1. [lan] is the saved server address; [before] runs last, e.g. to write a save.
     */
    class Setup(
        private val lan: String? = null,
        private val grantStorage: Boolean = true,
        private val before: (Context) -> Unit = {},
    ) : ExternalResource() {
        override fun before() {
            // The primary external volume, which Environment.isExternalStorageManager() looks up
            grantAllFiles(grantStorage)
            resetField(ZalvebexNet, "sp")
            resetField(FontPrefs, "prefs")
            EditorData.applyDefault(ctx)
            publishVersion("1.3")
            File(dataDir, "banned.txt").delete()
            ctx.getSharedPreferences("zalvebex_net", Context.MODE_PRIVATE).edit()
                .putString("lan_ip", lan ?: baseUrl).commit()
            before(ctx)
        }
    }
}
