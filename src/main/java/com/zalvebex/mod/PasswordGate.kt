/*
 * The password screen in front of the story manager. The code holds no password, so every entry
 * is refused: the screen says so and plays the rickroll clip. Leaving, by 返回 or by the screen
 * going away, stops the clip. onPass is never called from here.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun PasswordGate(onPass: () -> Unit, onBack: () -> Unit, soundManager: SoundManager) {
    val pwd = remember { mutableStateOf("") }
    val wrong = remember { mutableStateOf(false) }
    // 离开门禁页时停掉点歌
    DisposableEffect(Unit) { onDispose { soundManager.stopRickroll() } }
    Column(
        Modifier.fillMaxSize().background(GameTheme.Ink).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("🔒 剧情管理", color = GameTheme.TextHi, fontSize = GameTheme.TTitle, fontWeight = FontWeight.Bold)
        Text("请输入管理密码", color = GameTheme.TextMid, fontSize = GameTheme.TLabel)
        OutlinedTextField(
            value = pwd.value,
            onValueChange = { pwd.value = it; wrong.value = false },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            colors = gameFieldColors()
        )
        if (wrong.value) Text("密码错误", color = GameTheme.Danger, fontSize = GameTheme.TLabel)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ActionPill("返回", { soundManager.stopRickroll(); onBack() })
            // 代码里没有密码：任何输入都不通过
            ActionPill("确认", { wrong.value = true; soundManager.playRickroll() }, primary = true)
        }
    }
}
