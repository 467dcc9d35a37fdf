/*
 * Counts a missed shot: it shows the miss text and spends one attempt. Once attempts reach
 * maxAttempts, it ends the game and reports the result; otherwise it clears the text after a
 * pause.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ShootingMissHandler(
    private val maxAttempts: Int,
    private val winScore: Int,
    private val scope: CoroutineScope,
    private val gameEnded: MutableState<Boolean>,
    private val attempts: MutableState<Int>,
    private val showResult: MutableState<String?>,
    private val score: MutableState<Int>,
    private val onResult: (Boolean) -> Unit
) : (Offset) -> Unit {
    override fun invoke(off: Offset) {
        // Clicks after the game has ended, or after all attempts are used, change nothing.
        if (gameEnded.value || attempts.value >= maxAttempts) return
        showResult.value = "打偏了"
        attempts.value++
        if (attempts.value >= maxAttempts) {
            gameEnded.value = true
            // A miss never changes score, so with winScore 3 a game that ends on a miss at score 3
            // still counts as won.
            val won = score.value >= winScore
            scope.launch { delay(1500); onResult(won) }
        } else {
            scope.launch { delay(800); showResult.value = null }
        }
    }
}
