/*
 * Callback that hides the story picker by setting its state flag false.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

private class CloseStoryPicker(private val showStoryPickerState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showStoryPickerState.value = false }
}
