/*
 * Text-change handler that keeps only the first 300 characters, dropping the rest.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

class SettingsFeedbackTextLimit(private val fbText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        fbText.value = it.take(300)
    }
}
