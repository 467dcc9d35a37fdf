/*
 * Issue 5: the settings dialog, opened from the start menu's 设置 button. Volume and the sound
 * switch reach FontPrefs and the sound manager's players; fonts download from the stand-in and
 * one is chosen; the update check; feedback to the stand-in; the saved server address.
 */
package com.zalvebex.mod

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandInServer

/**
 * Each test opens the dialog from the running MainActivity, then checks the app's own state as
 * well as the screen: FontPrefs values, stored preferences, MediaPlayer shadow volumes and files
 * the server writes under TestEnv.dataDir.
 */
@RunWith(AndroidJUnit4::class)
class SettingsDialogTest {
    // Every MediaPlayer the app makes, in order: the sound manager's three effects come first.
    private val players = mutableListOf<ShadowMediaPlayer>()

    /**
     * Order 0 installs these hooks before the compose rule launches MainActivity, so the sound
     * manager's players are recorded from the first one on; every data source gets a 1000 ms clip
     * with no preparation delay.
     */
    @get:Rule(order = 0) val env = TestEnv.Setup(before = {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The font the server offers for download; while this file is absent the server offers none,
     * which noFontsOnTheServerSaysSo relies on.
     */
    private val offered get() = File(TestEnv.dataDir, "fonts/DejaVuSans.ttf")
    /**
     * The server appends one JSON line per feedback it receives.
     */
    private val feedbackFile get() = File(TestEnv.dataDir, "feedback.jsonl")

    /**
     * Runs after every test so a font copied in by one test is not offered in the next.
     */
    @After fun removeFont() { offered.delete() }

    private fun prefs(name: String) = TestEnv.ctx.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The menu shows only once start-up is through, so this waits up to 10 s for the 设置 node,
     * clicks it, then lets the dialog compose.
     */
    private fun openSettings() {
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("设置")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Matches on substrings, so a status line with more words around the text still counts; fails
     * after 10 s.
     */
    private fun waitText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun volumeAndSoundSwitchReachPrefsAndPlayers() {
        openSettings()
        // Starts background music so that a fourth player, after the three effect players, follows
        // the slider.
        SoundManager.inst!!.playBGM()
        // The sound switch is the dialog's only toggleable node; one click turns effects off, as
        // the sfxOn check expects.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // Sets the slider straight to 0.3 through its semantics action rather than a drag, so the
        // stored value is exact.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        rule.waitForIdle()
        assertEquals(0.3f, FontPrefs.bgmVolume.value, 0.001f)
        assertFalse(FontPrefs.sfxOn.value)
        assertTrue(prefs("game_settings").all.containsValue(0.3f))
        rule.onNodeWithText("背景音乐音量 30%").assertExists()
        // With the switch off, each of the three effect players is muted.
        players.take(3).forEach { assertEquals(0f, it.leftVolume) }
        // One of the later players, the music started above, now plays at 0.3.
        assertTrue(players.drop(3).any { it.leftVolume == 0.3f })
    }

    @Test
    fun fontDownloadFillsTheListAndTheChoiceIsRemembered() {
        // Copies a real TrueType file from the host into the server's font folder, so a whole font
        // is downloaded.
        val src = File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
        src.copyTo(offered, overwrite = true)
        openSettings()
        click("下载字体")
        waitText("已下载 1 个字体")
        // The copy under the app's filesDir/fonts must have the same byte length as the source.
        assertEquals(src.length(), File(TestEnv.ctx.filesDir, "fonts/DejaVuSans.ttf").length())
        // Rows show the name from FontPrefs.displayName rather than the file name.
        val name = FontPrefs.displayName("DejaVuSans.ttf")
        click(name)
        rule.onNodeWithText("✓ $name").assertExists()
        assertEquals("DejaVuSans.ttf", FontPrefs.selected.value)
        assertEquals("DejaVuSans.ttf", prefs("game_settings").getString("font", null))
    }

    @Test
    fun noFontsOnTheServerSaysSo() {
        openSettings()
        click("下载字体")
        waitText("没有新字体可下")
        rule.onNodeWithText("下载字体").assertExists()
    }

    @Test
    fun updateCheckSaysNewerThenSame() {
        openSettings()
        // The reported version changes between the two clicks, so one open dialog shows both
        // answers: 1.4 as newer, then 1.3 as current.
        TestEnv.publishVersion("1.4")
        click("检查更新")
        waitText("发现新版本 1.4")
        TestEnv.publishVersion("1.3")
        click("检查更新")
        waitText("已是最新（1.3）")
    }

    @Test
    fun savedServerAddressIsUsedByUpdateCheckAndNextSync() {
        // Binds a free port and closes it at once, so connecting there is refused.
        val closed = ServerSocket(0).use { it.localPort }
        openSettings()
        // The address field is found by its current text, the default base URL, and is given a
        // bare host:port.
        rule.onNodeWithText(TestEnv.baseUrl).performScrollTo().performTextReplacement("127.0.0.1:$closed")
        click("保存地址")
        click("检查更新")
        waitText("连不上服务器")

        // A second server with its own temp folder and port shows that the next sync goes to the
        // newly saved address.
        val dir2 = Files.createTempDirectory("standin2").toFile()
        val second = StandInServer.start(0, dir2)
        try {
            rule.onNodeWithText("127.0.0.1:$closed").performScrollTo().performTextReplacement("127.0.0.1:${second.port()}")
            click("保存地址")
            // The address is stored as lan_ip in the zalvebex_net preferences.
            assertEquals("127.0.0.1:${second.port()}", prefs("zalvebex_net").getString("lan_ip", null))
            assertEquals("ok", ZalvebexNet.sync())
            assertTrue(File(dir2, "devices.properties").readText().contains(ZalvebexNet.deviceId))
        } finally {
            // Stopped and deleted even when an assertion fails, so neither port nor folder
            // outlives the test.
            second.stop()
            dir2.deleteRecursively()
        }
    }

    @Test
    fun feedbackReachesTheServerAndBlankSendsNothing() {
        // The file may already hold feedback from earlier tests; only what this test adds is
        // checked.
        val before = if (feedbackFile.exists()) feedbackFile.readText() else ""
        openSettings()
        click("意见反馈")
        val field = rule.onNodeWithText("反馈内容（300 字内）")
        field.performTextInput("   ")
        click("发送")
        // No 发送中… node means the blank text never started a send.
        rule.onAllNodesWithText("发送中…").assertCountEquals(0)
        field.performTextReplacement("字太小了" + "啊".repeat(400))
        click("发送")
        waitText("反馈已送达")
        val added = feedbackFile.readText().removePrefix(before)
        assertEquals(1, added.lines().count { it.isNotBlank() })
        // The 404-character input is stored cut to 300 characters: the 4 of 字太小了 plus 296 padding.
        assertTrue(added.contains("\"字太小了" + "啊".repeat(296) + "\""))
    }
}
