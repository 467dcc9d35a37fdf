/*
 * The story manager's password gate, reached through the menu's 剧情 button without the
 * achievements that skip it: an entry is refused and starts the rickroll clip, and 返回 returns
 * to the menu and stops the clip.
 */
package com.zalvebex.mod

import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AndroidJUnit4::class)
class PasswordGateTest {
    @get:Rule(order = 0) val env = TestEnv.Setup()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun exists(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun gateRefusesEntryAndBackReturnsToMenu() {
        // Collects every MediaPlayer created, so the clip started by the refusal can be singled
        // out.
        val players = mutableListOf<MediaPlayer>()
        // A 60 s duration keeps the clip playing through the rest of the test.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        rule.waitUntil(10_000) { exists("剧情") }
        rule.onNodeWithText("剧情").performClick()
        rule.waitUntil(10_000) { exists("请输入管理密码") }

        rule.onNodeWithText("密码").performTextReplacement("123456")
        val before = players.size
        rule.onNodeWithText("确认").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("密码错误").assertExists()
        rule.onNodeWithText("请输入管理密码").assertExists()
        assertEquals(MainActivity.MODE_MANAGER, rule.activity.screenMode)
        // The confirm tap must create exactly one new player.
        val clip = players.drop(before).single()
        assertTrue(clip.isPlaying)

        rule.onNodeWithText("返回").performClick()
        rule.waitUntil(10_000) { exists("新游戏") }
        // The clip must stop when 返回 leaves the gate.
        assertEquals(MainActivity.MODE_START, rule.activity.screenMode)
        assertTrue(!clip.isPlaying)
    }
}
