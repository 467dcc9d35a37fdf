/*
 * Stores each new text into the shared state, keeping only its first 300 characters.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

class FbTextInputHandler(private val fbText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { fbText.value = text.take(300) }
}
