/*
 * Turns pointer events into graded basketball shots. Each loop pass reads one event: a new press
 * starts charging and resets power, moves while held change nothing, and an event with no pointer
 * down grades the shot from the current power. Every graded shot updates the score, message and
 * attempt count in the shared states.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun AwaitPointerEventScope.basketballPointerInput(
    maxAttempts: Int,
    winScore: Int,
    scope: CoroutineScope,
    charging: MutableState<Boolean>,
    power: MutableState<Float>,
    score: MutableState<Int>,
    showResult: MutableState<String?>,
    attempts: MutableState<Int>,
    gameEnded: MutableState<Boolean>,
    onResult: (Boolean) -> Unit
) {
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.any { it.pressed && !it.previousPressed }) {
            charging.value = true
            power.value = 0f
        }
        if (event.changes.none { it.pressed } && charging.value) {
            charging.value = false
            // 判定出手力度
            val shotPower = power.value
            // The range is inclusive, so 0.35 and 0.65 both score, 0.7 shows the too-strong
            // message and 0.2 the too-weak one.
            val inside = shotPower in 0.35f..0.65f
            if (inside) {
                score.value++
                showResult.value="进了！"
            } else {
                showResult.value=if(power.value>0.65f)"力气太大了" else "力气太小了"
            }
            attempts.value++
            if (attempts.value >= maxAttempts) {
                gameEnded.value = true
                val win = score.value >= winScore
                scope.launch {
                    delay(1500L)
                    onResult(win)
                }
            } else {
                // Before the last attempt, the message is cleared after one second, ready for the
                // next shot.
                scope.launch {
                    delay(1000L)
                    showResult.value = null
                }
            }
        }
    }
}
