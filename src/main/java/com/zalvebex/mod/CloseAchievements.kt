/*
 * Callback that hides the achievements view by clearing its state flag.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

private class CloseAchievements(private val showAchState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showAchState.value = false }
}
