/*
 * Start-up and the start menu through MainActivity on the stand-in server: the gates, the launch
 * extras, the update prompt, continue, new game, quick play, achievements, help and feedback.
 * Each test readies the app with its own TestEnv.Setup, then launches MainActivity.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Returns a boolean instead of asserting, so it can sit inside waitUntil conditions; matches on
 * substrings.
 */
fun ComposeTestRule.onAllNodesWithTextExists(text: String) =
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

/**
 * An empty compose rule is used because each test prepares files and preferences first and only
 * then launches MainActivity through start.
 */
@RunWith(AndroidJUnit4::class)
class StartScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Readies the app through [setup], then launches MainActivity with [extras]. */
    private fun start(setup: TestEnv.Setup = TestEnv.Setup(), vararg extras: Pair<String, String>) {
        // Runs the Setup rule by hand: it wraps a no-op statement and evaluates it, so the setup
        // work happens now, ahead of the launch.
        setup.apply(object : Statement() { override fun evaluate() {} }, Description.EMPTY).evaluate()
        val i = Intent(TestEnv.ctx, MainActivity::class.java)
        for ((k, v) in extras) i.putExtra(k, v)
        scenario = ActivityScenario.launch(i)
    }

    // scenario is set only once start ran; banned.txt is deleted so a ban does not carry into
    // later tests.
    @After fun close() {
        if (::scenario.isInitialized) scenario.close()
        File(TestEnv.dataDir, "banned.txt").delete()
    }

    // onActivity hands over the activity on the main thread before it returns, so a is set when
    // read.
    private fun activity(): MainActivity { var a: MainActivity? = null; scenario.onActivity { a = it }; return a!! }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithTextExists(text) }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    // Waits for idle first so the mode switch set off by the last click has been applied.
    private fun assertPlaying(node: String) {
        rule.waitForIdle()
        assertEquals(MainActivity.MODE_PLAY, activity().screenMode)
        assertEquals(node, activity().viewModel.state.value.currentNodeId)
    }

    private fun story(ctx: Context, name: String, json: String) =
        File(EditorData.storiesDir(ctx), "$name.json").writeText(json)

    private fun oneNode(id: String) = """{"version":1,"nodes":[{"id":"$id","title":"开场","sentences":["第一句"]}]}"""

    // A Setup whose before step writes a save at node with the given achievement ids, ahead of the
    // launch.
    private fun saved(node: String, unlocked: Set<String>) = TestEnv.Setup(before = { SaveManager(it).saveProgress(node, "", unlocked) })

    @Test
    fun startReachesTheMenuAndHelpOpens() {
        start()
        waitFor("新游戏")
        // The default setup writes no save, so there is nothing to continue.
        rule.onNodeWithText("继续游戏").assertDoesNotExist()
        for (t in listOf("快速游玩", "成就", "剧情", "反馈")) rule.onNodeWithText(t).assertExists()
        rule.onNodeWithContentDescription("设置").assertExists()
        rule.onNodeWithText("需要「所有文件访问」权限").assertDoesNotExist()
        click("❓")
        rule.onNodeWithText("① 怎么玩").assertExists()
        click("收起")
        rule.onNodeWithText("① 怎么玩").assertDoesNotExist()
    }

    @Test
    fun bannedDeviceShowsTheBlockedPanel() {
        // The banned line is built from a prefix of the ANDROID_ID set just before, so this device
        // is the one banned.
        start(TestEnv.Setup(before = {
            Settings.Secure.putString(it.contentResolver, Settings.Secure.ANDROID_ID, "feedc0ffee123456")
            File(TestEnv.dataDir, "banned.txt").writeText("game-feedc0ffee\n")
        }))
        waitFor("该设备已被停用")
        rule.onNodeWithText("新游戏").assertDoesNotExist()
    }

    @Test
    fun noServerShowsTheRetryingPanel() {
        // Binds a free port and releases it, so the app's server address points at nothing
        // listening.
        val closedPort = ServerSocket(0).use { it.localPort }
        start(TestEnv.Setup(lan = "127.0.0.1:$closedPort"))
        waitFor("正在重试")
        rule.onNodeWithText("新游戏").assertDoesNotExist()
    }

    @Test
    fun launchExtraScreenManagerOpensTheManager() {
        start(TestEnv.Setup(), "screen" to "manager")
        rule.waitForIdle()  // the online gate's first frame
        // Waits for the 请先连接网络 gate text to go before reading the mode.
        rule.waitUntil(10_000) { !rule.onAllNodesWithTextExists("请先连接网络") }
        assertEquals(MainActivity.MODE_MANAGER, activity().screenMode)
        rule.onNodeWithText("新游戏").assertDoesNotExist()
    }

    @Test
    fun updatePromptForANewerVersionOpensItsLink() {
        start(TestEnv.Setup(before = { TestEnv.publishVersion("1.4") }))
        waitFor("发现新版本 1.4")
        click("下载")
        // Robolectric records the started activity instead of running it; its data is the server's
        // APK link.
        assertEquals("${TestEnv.baseUrl}/dl/game.apk", shadowOf(activity()).nextStartedActivity.dataString)
        click("关闭")
        rule.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
    }

    @Test
    fun noUpdatePromptForTheSameVersion() {
        start()
        waitFor("新游戏")
        // Gives the version check time to answer; without the pause the absence could be asserted
        // before any prompt had a chance to appear.
        Thread.sleep(2000)
        rule.waitForIdle()
        rule.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
    }

    @Test
    fun continueResumesTheSavedNode() {
        start(saved("S3", emptySet()))
        waitFor("继续游戏")
        click("继续游戏")
        assertPlaying("S3")
    }

    @Test
    fun newGameWithTheGateShutOpensTheManager() {
        start()
        waitFor("新游戏")
        click("新游戏")
        rule.waitForIdle()
        assertEquals(MainActivity.MODE_MANAGER, activity().screenMode)
    }

    @Test
    fun newGameWithAllAchievementsStartsAtS1() {
        // The save sits at S3, yet with every achievement unlocked 新游戏 starts over at S1.
        start(saved("S3", AchievementConfig.achievements.map { it.id }.toSet()))
        waitFor("新游戏")
        click("新游戏")
        assertPlaying("S1")
    }

    @Test
    fun newGameWithTheNopassExtraStartsAtS1() {
        start(TestEnv.Setup(), "nopass" to "1")
        waitFor("新游戏")
        click("新游戏")
        assertPlaying("S1")
    }

    @Test
    fun quickPlayOfASavedStory() {
        // "a" is loaded at start (the first saved story); the picker must load "b"
        start(TestEnv.Setup(before = { story(it, "a", oneNode("A1")); story(it, "b", oneNode("B1")) }))
        waitFor("快速游玩")
        click("快速游玩")
        waitFor("默认剧情")
        // Each saved story has one node, so exactly two rows read 1 个节点.
        rule.onAllNodes(hasText("1 个节点")).assertCountEquals(2)
        click("b")
        assertPlaying("B1")
    }

    @Test
    fun quickPlayOfTheDefaultStory() {
        start(TestEnv.Setup(before = { story(it, "a", oneNode("A1")) }))
        waitFor("快速游玩")
        click("快速游玩")
        waitFor("默认剧情")
        click("默认剧情")
        assertPlaying("S1")
        // Choosing a story closes the picker.
        rule.onNodeWithText("默认剧情").assertDoesNotExist()
    }

    @Test
    fun quickPlayOfABrokenStoryWarns() {
        // The file is not valid JSON, so the picker lists it as 无法读取 and choosing it shows a
        // toast.
        start(TestEnv.Setup(before = { story(it, "坏的", "{ not json") }))
        waitFor("快速游玩")
        click("快速游玩")
        waitFor("无法读取")
        click("坏的")
        rule.waitForIdle()
        assertEquals("这个剧本读不出来（JSON 损坏或不是本作格式）", ShadowToast.getTextOfLatestToast())
        // The mode still reads MODE_PLAY after the warning.
        assertEquals(MainActivity.MODE_PLAY, activity().screenMode)
    }

    @Test
    fun achievementsDialogCountsTheSavedSet() {
        start(saved("S1", setOf("first_day", "got_soda")))
        waitFor("成就")
        click("成就")
        // Two ids saved, shown over the total number of achievements.
        waitFor("2/${AchievementConfig.achievements.size}")
    }

    @Test
    fun feedbackReachesTheStandInAndBlankSendsNothing() {
        val fb = File(TestEnv.dataDir, "feedback.jsonl")
        // Deleted first so the later read holds only this test's text.
        fb.delete()
        start()
        waitFor("反馈")
        click("反馈")
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        click("发送")
        // Runs pending main-looper work, waits a second, and runs it again, so a send, had one
        // started, would have shown its toast by now.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
        // The dialog stays open after a blank send.
        rule.onNodeWithText("意见反馈").assertExists()
        // Clears the spaces so only the real text is sent.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("选项点不动")
        click("发送")
        // the send runs in GlobalScope on Dispatchers.Main, which the main looper runs
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); !rule.onAllNodesWithTextExists("意见反馈") }
        assertTrue(fb.readText().contains("选项点不动"))
        assertEquals("✓ 反馈已送达群主", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun allFilesPromptUntilGranted() {
        // Starts without all-files access, then grants it and asks the app to check again; the
        // prompt must go.
        start(TestEnv.Setup(grantStorage = false))
        waitFor("需要「所有文件访问」权限")
        TestEnv.grantAllFiles(true)
        click("已授权，检查")
        rule.waitUntil(10_000) { !rule.onAllNodesWithTextExists("需要「所有文件访问」权限") }
    }
}
