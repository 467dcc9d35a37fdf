/*
 * Moves a quiz to its next question after a one-second pause that keeps the last answer's result
 * on screen.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun examAdvance(
    totalQuestions: Int,
    winScore: Int,
    onResult: (Boolean) -> Unit,
    showResult: MutableState<Boolean?>,
    currentQuestion: MutableState<Int>,
    gameEnded: MutableState<Boolean>,
    score: MutableState<Int>
) {
    delay(1000L)
    showResult.value = null
    currentQuestion.value = currentQuestion.value + 1
    // With 10 questions, moving past index 9 ends the game, and onResult fires half a second
    // later.
    if (currentQuestion.value >= totalQuestions) {
        gameEnded.value = true
        val win = score.value >= winScore
        delay(500L)
        onResult(win)
    }
}
