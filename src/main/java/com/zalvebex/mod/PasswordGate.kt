package com.zalvebex.mod

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the screen's own issue
@Composable
fun PasswordGate(onPass: () -> Unit, onBack: () -> Unit, soundManager: SoundManager) {
    Text("PasswordGate")
}
