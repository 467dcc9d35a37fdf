package com.zalvebex.mod

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

// PLACEHOLDER: replaced by the start screen's own issue (keeps these labels)
@Composable
fun StartScreen(hasSave: Boolean, onQuickPlay: () -> Unit, onNewGame: () -> Unit, onAchievements: () -> Unit, onEditor: () -> Unit, onContinue: () -> Unit) {
    val showSettings = remember { mutableStateOf(false) }
    Column {
        if (hasSave) ActionPill("继续游戏", onContinue)
        ActionPill("新游戏", onNewGame)
        ActionPill("快速游玩", onQuickPlay)
        ActionPill("成就", onAchievements)
        ActionPill("剧情", onEditor)
        ActionPill("⚙", { showSettings.value = true }, Modifier.semantics { contentDescription = "设置" })
    }
    if (showSettings.value) SettingsDialog { showSettings.value = false }
}
