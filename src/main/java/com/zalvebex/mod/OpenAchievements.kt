/*
 * Callback that shows the achievements view by setting its state flag true.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

private class OpenAchievements(private val showAchState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showAchState.value = true }
}
