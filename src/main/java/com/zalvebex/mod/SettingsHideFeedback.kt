/*
 * Click handler that hides feedback by setting the shared show flag false.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

class SettingsHideFeedback(private val showFb: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showFb.value = false
    }
}
