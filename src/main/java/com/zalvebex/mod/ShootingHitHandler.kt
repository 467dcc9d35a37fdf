/*
 * Counts a hit: it adds a point before spending the attempt, so the last shot's point is included
 * in the win check. The rest follows the miss flow, ending the game at maxAttempts.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ShootingHitHandler(
    private val maxAttempts: Int,
    private val winScore: Int,
    private val scope: CoroutineScope,
    private val gameEnded: MutableState<Boolean>,
    private val attempts: MutableState<Int>,
    private val score: MutableState<Int>,
    private val showResult: MutableState<String?>,
    private val onResult: (Boolean) -> Unit
) : (Offset) -> Unit {
    override fun invoke(off: Offset) {
        // No point or attempt is recorded once the game is over.
        if (gameEnded.value || attempts.value >= maxAttempts) return
        score.value++
        showResult.value = "打中了！"
        attempts.value++
        if (attempts.value >= maxAttempts) {
            gameEnded.value = true
            val won = score.value >= winScore
            // won is fixed before the 1500 ms wait, which keeps the hit text visible before
            // onResult runs.
            scope.launch { delay(1500); onResult(won) }
        } else {
            scope.launch { delay(800); showResult.value = null }
        }
    }
}
