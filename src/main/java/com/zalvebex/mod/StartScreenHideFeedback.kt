/*
 * Click handler that closes feedback by setting its show flag false.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

class StartScreenHideFeedback(private val showFb: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showFb.value = false
    }
}
