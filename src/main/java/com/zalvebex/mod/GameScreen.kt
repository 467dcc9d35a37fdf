package com.zalvebex.mod

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the screen's own issue
@Composable
fun GameScreen(viewModel: GameViewModel, saveManager: SaveManager, soundManager: SoundManager, onBackToMenu: () -> Unit) {
    Text("GameScreen")
}
