/*
 * GameScreen as MainActivity shows it: 快速游玩 → 默认剧情 → play. The view model's typing, auto
 * and skip loops run on the main looper, which these tests move on by hand (run / runUntil); the
 * screen's own timers (save toast, back window, mini-game) follow the Compose test clock. Nodes
 * the default story lacks (missing picture, HTML game, shortcut to TAN_S22) are added with
 * EditorData.saveNode once play has started.
 */
package com.zalvebex.mod

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Every test drives the real MainActivity by the text it shows. Later steps wait on visible text
 * rather than fixed delays, except where a mini-game or toast timer needs the Compose clock moved
 * by hand.
 */
@RunWith(AndroidJUnit4::class)
class GameScreenTest {
    /**
     * Order 0 puts TestEnv.Setup outside the compose rule, so its setup is in place before
     * MainActivity is launched.
     */
    @get:Rule(order = 0) val env = TestEnv.Setup()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The choice that leads into the TAN branch. Several tests pick it.
     */
    private val tankSeat = "A. 靠窗那个，桌上放着面包。"

    /**
     * The unmerged tree lets this find text inside buttons and rows whose semantics are merged. It
     * returns false instead of failing when nothing matches.
     */
    private fun has(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) {
        // onNodeWithText needs exactly one match, so this fails if the text is missing or appears
        // twice.
        rule.onNodeWithText(text, useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    /** Runs the main looper (the view model's coroutines) for [ms], then lets Compose catch up. */
    private fun run(ms: Long) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that span. waitForIdle then lets Compose recompose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    private fun runUntil(text: String, substring: Boolean = false) {
        // This polls at most 400 times, 100 ms of looper time each, which is 40 s before giving
        // up.
        repeat(400) { if (has(text, substring)) return; run(100) }
        fail("never shown: $text")
    }

    /** A tap on the screen (on the node chip, which has no click of its own). */
    private fun tap() = rule.onNodeWithText(" · ", substring = true, useUnmergedTree = true).performClick()

    private fun tapUntil(text: String) {
        // Each tap either finishes the sentence being typed or moves to the next one. 80 taps
        // cover several nodes.
        repeat(80) { if (has(text)) return; tap() }
        fail("never shown: $text")
    }

    /** For each choice: skip mode through the node, then pick it. */
    private fun skipAndPick(vararg choices: String) = choices.forEach { c ->
        click("跳过"); runUntil(c); click(c)
    }

    private fun back() {
        // This goes through the activity's back dispatcher on the UI thread, the same path the
        // system back key takes.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /**
     * As the tests read it, first is the node id, second is compared with the branch name, and
     * third holds the unlocked achievement ids.
     */
    private fun progress() = rule.activity.saveManager.loadProgress()

    /**
     * Waits up to 10 s at each step. It returns once the first sentence of S1 (1 of 4) is showing.
     */
    private fun play() {
        rule.waitUntil(10_000) { has("快速游玩") }
        click("快速游玩")
        rule.waitUntil(10_000) { has(EditorData.DEFAULT_STORY) }
        click(EditorData.DEFAULT_STORY)
        rule.waitUntil(10_000) { has("S1 · 1/4") }
    }

    /**
     * The title is set to the id. Saving a node after play() replaces a default node with the same
     * id (S2 here) or adds a new one to the running story.
     */
    private fun node(id: String, vararg lines: String, image: String = "", next: String? = null,
                     code: String? = null, mini: String? = null, win: String? = null, lose: String? = null) =
        EditorData.saveNode(TestEnv.ctx, EditorData.NodeDef(id, id, image = image, sentences = lines.toList(),
            next = next, miniGame = mini, code = code, miniGameWin = win, miniGameLose = lose))

    @Test
    fun quickPlayTypesTapsAndBranchesToTheTankLine() {
        play()
        val first = "开学第二天，我还是没记住班上人的脸。"
        // The first sentence is still being typed. The first tap completes it, and the second
        // moves on to sentence 2.
        assertFalse(has(first))
        tap()
        assertTrue(has(first))
        tap()
        assertTrue(has("S1 · 2/4"))
        // Five 继续 choices take play to the node that offers the three seats.
        repeat(5) { tapUntil("继续"); click("继续") }
        tapUntil(tankSeat)
        assertTrue(has("B. 中间那个，桌上只有一支笔。") && has("C. 角落那个，拉着窗帘看不清。"))
        click(tankSeat)
        assertTrue(has("TAN_S7 · 1/9"))
        // Entering TAN_S7 has already saved progress with the tank branch.
        assertEquals("TAN_S7" to "tank", progress()!!.let { it.first to it.second })
    }

    @Test
    fun missingPictureWarnsAndVideoPathGoesToTheVideoLayer() {
        play()
        assertFalse(has("⚠ 图片缺失"))
        node("S2", "图不在了，戏照演。", image = "/nonexistent/缺图.jpg", next = "S3")
        // An image path ending in .mp4 is expected to go to the video layer, not the picture view.
        node("S3", "这一段是视频。", image = "videos/没有这段.mp4")
        skipAndPick("继续")
        assertTrue(has("⚠ 图片缺失") && has("/nonexistent/缺图.jpg"))
        // The warning shows before the line has been typed out, and this tap reveals it.
        tap()
        assertTrue(has("图不在了，戏照演。"))
        skipAndPick("继续")
        assertTrue(has("S3 · 1/1") && has("⚠ 视频缺失"))
        // The picture warning must clear once the video node takes over.
        assertFalse(has("⚠ 图片缺失"))
    }

    @Test
    fun videoPauseButtonIsNotCoveredByTheBottomPanel() {
        play()
        // The clip is copied from test resources to a temp file so the node can point at a real
        // path.
        val clip = File.createTempFile("clip", ".mp4").apply {
            deleteOnExit()
            outputStream().use { out -> GameScreenTest::class.java.getResourceAsStream("/clip.mp4")!!.copyTo(out) }
        }
        node("S2", "这一段是视频。", "还是视频。", image = clip.absolutePath)
        skipAndPick("继续")
        // The player loads the clip on its own threads, in real time
        var waited = 0
        // This waits at most 200 rounds, each 100 ms of looper time plus 50 ms of real time,
        // because the player works in real time.
        while (find<PlayerView>()?.player?.isPlaying != true && waited++ < 200) { run(100); Thread.sleep(50) }
        // These are the pause (⏸) and play (▶) glyphs. The tap has to reach the pause button,
        // which flips the icon and leaves skip mode off.
        click("\u23F8")
        assertTrue(has("\u25B6"))
        assertFalse(rule.activity.viewModel.state.value.isSkipMode)
    }

    @Test
    fun choiceBShowsTheMissingNodeMessage() {
        play()
        skipAndPick("继续", "继续", "继续", "继续", "继续")
        // This lets the toast fade so it can't satisfy the later 已保存 check.
        rule.mainClock.advanceTimeBy(1600) // S6's auto-save toast has gone
        skipAndPick("B. 中间那个，桌上只有一支笔。")
        // BAI_S7 is absent from the default story, so choice B ends on the error message.
        assertTrue(has("节点 BAI_S7 不存在", substring = true))
        // 保存 on the message keeps the last good save (S6) and shows no 已保存
        click("保存")
        assertFalse(has("已保存"))
        assertEquals("S6", progress()!!.first)
    }

    @Test
    fun autoWalksWithoutTapsAndSkipReachesTheChoices() {
        play()
        click("自动")
        runUntil("继续")
        assertTrue(has("S1 · 4/4") && has("一个笑得很大声，一个没笑，转回去了。"))
        click("继续")
        click("跳过")
        runUntil("继续")
        assertTrue(has("S2 · 4/4") && has("面包还热着。"))
    }

    @Test
    fun saveAndAutoSaveResumeOnContinue() {
        play()
        skipAndPick("继续")
        // Entering S2 auto-saves it.
        assertEquals("S2", progress()!!.first)
        rule.mainClock.advanceTimeBy(1600)
        assertFalse(has("已保存"))
        // Clearing the save first means S2 can only come back through the manual 保存.
        rule.activity.saveManager.clearSave()
        click("保存")
        assertTrue(has("已保存"))
        assertEquals("S2", progress()!!.first)
        rule.mainClock.advanceTimeBy(1600)
        assertFalse(has("已保存"))
        // Two backs inside the back window return to the menu.
        back(); back()
        rule.waitUntil(5_000) { has("继续游戏") }
        click("继续游戏")
        rule.waitUntil(5_000) { has("S2 · 1/4") }
    }

    @Test
    fun achievementAtTanS8IsSavedAndCounted() {
        play()
        // This path leads through TAN_S7 to TAN_S8, where the achievement unlocks.
        skipAndPick("继续", "继续", "继续", "继续", "继续", tankSeat, "继续")
        assertTrue(has("TAN_S8 · 1/10") && has("🏆 成就解锁：一起吃饭"))
        assertTrue("lunch_together" in progress()!!.third)
        back(); back()
        rule.waitUntil(5_000) { has("成就") }
        click("成就")
        rule.waitUntil(5_000) { has("一起吃饭") }
    }

    private fun toBasketball() {
        play()
        skipAndPick("继续", "继续", "继续", "继续", "继续", tankSeat,
            "继续", "继续", "继续", "继续", "B. 笑了笑，没说话", "继续")
        assertTrue(has("投篮小游戏"))
    }

    /** The basketball power bar's value, read from its label 力度 N%. */
    private fun power(): Int? = rule.onAllNodes(hasText("力度 ", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().firstNotNullOfOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.firstNotNullOfOrNull { Regex("力度 (\\d+)%").find(it.text) }
        }?.groupValues?.get(1)?.toInt()

    @Test
    fun basketballWinLeadsToTanS12w() {
        toBasketball()
        // Five shots, each aimed inside the green band with a margin.
        repeat(5) {
            val button = rule.onNodeWithText("按住蓄力，松手投篮", useUnmergedTree = true)
            button.performTouchInput { down(center) }
            // Hold until the bar is in the green band (35-65 %), then let go.
            var frames = 0
            // Each step is one 16 ms frame, for at most 400 frames per shot.
            while (power() !in 40..60 && frames++ < 400) rule.mainClock.advanceTimeBy(16)
            button.performTouchInput { up() }
        }
        rule.waitUntil(10_000) { has("TAN_S12w · 1/5") }
    }

    @Test
    fun basketballSkipCountsAsLoss() {
        toBasketball()
        // Skipping the mini-game takes the lose branch.
        click("跳过")
        rule.waitUntil(5_000) { has("TAN_S12l · 1/5") }
    }

    @Test
    fun examCountsOneAnswerPerQuestion() {
        play()
        node("S2", "考试。", mini = "EXAM", win = "W2", lose = "L2")
        skipAndPick("继续")
        // The second 跳过 skips through the one-sentence S2 so its 继续 appears.
        click("跳过"); runUntil("继续")
        click("继续")
        assertTrue(has("第 1 / 5 题", substring = true))
        // a second tap while the banner shows is not a second answer
        rule.mainClock.autoAdvance = false
        repeat(2) { rule.onNodeWithText("一袋面包", useUnmergedTree = true).performClick() }
        // 1100 ms lets the banner pass, and the question counter must have moved by exactly one.
        rule.mainClock.advanceTimeBy(1100)
        assertTrue(has("第 2 / 5 题", substring = true))
        rule.mainClock.autoAdvance = true
    }

    @Test
    fun shootingSkipCountsAsLoss() {
        play()
        node("S2", "开枪。", mini = "SHOOTING", win = "W2", lose = "L2")
        node("L2", "输了。")
        skipAndPick("继续")
        click("跳过"); runUntil("继续")
        // The target moves every frame, so Compose never idles while the game is open
        rule.mainClock.autoAdvance = false
        click("继续")
        // The time is stepped by hand because waitForIdle would never return while the target
        // moves.
        rule.mainClock.advanceTimeBy(100)
        assertTrue(has("网吧枪战"))
        click("跳过")
        rule.mainClock.advanceTimeBy(100)
        assertFalse(has("网吧枪战"))
        rule.mainClock.autoAdvance = true
        rule.waitUntil(5_000) { has("L2 · 1/1") }
    }

    /**
     * Depth first, with each view listed before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The first view of type [T] in the activity's window. */
    private inline fun <reified T : View> find(): T? = views(rule.activity.window.decorView).filterIsInstance<T>().firstOrNull()

    /** Calls the bridge object CodeGameScreen registers, as the page's Android.win()/lose() do. */
    private fun callBridge(method: String) {
        val web = find<WebView>()!!
        // This checks that the page loaded into the WebView contains the call being simulated.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Android.$method()"))
        val bridge = shadowOf(web).getJavascriptInterface("GameBridge")
        // The interface object is reached by reflection, and the method is made accessible before
        // it is invoked.
        bridge.javaClass.getMethod(method).apply { isAccessible = true }.invoke(bridge)
        // run(0) runs whatever the bridge call posted to the main looper.
        run(0)
    }

    @Test
    fun htmlGameWinAndLosePickTheBranch() {
        play()
        val html = "<button onclick=\"Android.win()\">赢</button><button onclick=\"Android.lose()\">输</button>"
        node("S2", "来一局。", code = html, win = "W2", lose = "L2")
        // W2 leads back to S2, so one run can test the win branch and then the lose branch.
        node("W2", "赢了。", next = "S2")
        node("L2", "输了。")
        skipAndPick("继续", "继续")
        callBridge("win")
        rule.waitUntil(5_000) { has("W2 · 1/1") }
        skipAndPick("继续", "继续")
        callBridge("lose")
        rule.waitUntil(5_000) { has("L2 · 1/1") }
    }

    @Test
    fun enteringTanS22SwitchesTheMusicToWildorchid() {
        // Every asset plays; a player's data source is named by its asset's offset in the APK.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The asset under test gets its source name the same way, so the players can be compared
        // by dataSource.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, p -> players += p }
        val wild = TestEnv.ctx.assets.openFd("sounds/bgm_wildorchid.ogg")
            .use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }
        fun wildPlaying() = players.any { it.dataSource == wild && it.state == ShadowMediaPlayer.State.STARTED }
        play()
        assertFalse(wildPlaying())
        // A shortcut from S2 straight to TAN_S22, which the default story lacks.
        node("S2", "直奔结局。", next = "TAN_S22")
        skipAndPick("继续", "继续")
        runUntil("TAN_S22 · 1/", substring = true)
        assertTrue(wildPlaying())
    }

    @Test
    fun backTwiceReturnsToTheMenuOnceDoesNot() {
        play()
        back()
        assertTrue(has("再按一次返回菜单") && has("保存"))
        // 2100 ms outlasts the back window, so the hint goes away.
        rule.mainClock.advanceTimeBy(2100)
        assertFalse(has("再按一次返回菜单"))
        back()
        // A back after the window has closed only shows the hint again. The next back, inside the
        // window, leaves the game.
        assertTrue(has("保存"))
        back()
        rule.waitUntil(5_000) { has("快速游玩") }
    }
}
