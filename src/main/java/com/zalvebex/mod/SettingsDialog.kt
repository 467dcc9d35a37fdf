/*
 * The settings dialog, opened from the start menu and the game screen: BGM volume, the
 * sound-effects switch, the font list with its download from the server, the update check,
 * feedback to the server and the server address. Every change goes straight to FontPrefs or
 * ZalvebexNet; the close button and a dismiss request both call onDismiss.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ===== 设置 =====
@Composable
fun SettingsDialog(onDismiss: () -> Unit) {
    // The dialog keeps its own transient state. Download and feedback messages, the busy flag and
    // the typed server address last only while the dialog stays composed.
    val ctx = LocalContext.current
    val font = rememberAppFont()
    val scope = rememberCoroutineScope()
    val dlMsg = remember { mutableStateOf("") }
    val dlBusy = remember { mutableStateOf(false) }
    // fontsTick is only a counter used as the remember key for the font list. Bumping it forces a
    // new FontPrefs.listFonts read.
    val fontsTick = remember { mutableStateOf(0) }
    val upChk = remember { mutableStateOf("") }
    val showFb = remember { mutableStateOf(false) }
    val fbText = remember { mutableStateOf("") }
    val fbMsg = remember { mutableStateOf("") }
    // The address field starts from ZalvebexNet.lanOverride once. Edits stay local until 保存地址 is
    // tapped.
    val lan = remember { mutableStateOf(ZalvebexNet.lanOverride) }
    // Read again after each download completes, since fontsTick is bumped every time.
    val fonts = remember(fontsTick.value) { FontPrefs.listFonts(ctx) }
    // dlBusy is set before the IO coroutine starts, so the button is disabled at once.
    // downloadMissingFonts gets the message, busy and tick states so it can report progress, clear
    // busy and refresh the list.
    val startDownload: () -> Unit = {
        dlBusy.value = true
        scope.launch(Dispatchers.IO) { downloadMissingFonts(ctx, dlMsg, dlBusy, fontsTick) }
    }
    val fieldColors = gameFieldColors()
    Dialog(onDismissRequest = onDismiss) {
        Column(
            GameTheme.panel()
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("⚙ 设置", color = GameTheme.Sakura, fontSize = GameTheme.TTitle,
                fontWeight = FontWeight.Bold, fontFamily = font)

            // ── 声音 ──
            Text("背景音乐音量 ${(FontPrefs.bgmVolume.value * 100).toInt()}%",
                color = GameTheme.TextHi, fontSize = GameTheme.TLabel, fontFamily = font)
            // The slider uses its default 0 to 1 range. The label above multiplies by 100 and
            // truncates, so 0.755 reads as 75%.
            Slider(value = FontPrefs.bgmVolume.value, onValueChange = SettingsBgmVolume)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("音效", Modifier.weight(1f), color = GameTheme.TextHi,
                    fontSize = GameTheme.TLabel, fontFamily = font)
                // The switch reflects FontPrefs.sfxOn, and its change goes to SettingsSfxToggle.
                Switch(checked = FontPrefs.sfxOn.value, onCheckedChange = SettingsSfxToggle)
            }

            // ── 字体 ──
            Text("字体", color = GameTheme.TextHi, fontSize = GameTheme.TLabel, fontFamily = font)
            for (f in fonts) {
                // The tick mark and tinted background follow FontPrefs.selected. Tapping a row
                // selects that font right away, with no confirm step.
                val chosen = f == FontPrefs.selected.value
                Text(
                    (if (chosen) "✓ " else "") + FontPrefs.displayName(f),
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(GameTheme.R))
                        .background(if (chosen) GameTheme.Sakura.copy(alpha = 0.22f) else Color(0x14FFFFFF))
                        .clickable { FontPrefs.selectFont(f) }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    color = if (chosen) GameTheme.SakuraSoft else GameTheme.TextMid,
                    fontSize = GameTheme.TLabel, fontFamily = font
                )
            }
            // While a download runs the button is disabled and does nothing.
            ActionPill(
                if (dlBusy.value) "下载中…" else "下载字体",
                if (dlBusy.value) SettingsDialogNoOp else startDownload,
                enabled = !dlBusy.value
            )
            // The download message stays visible after the download ends, until a later download
            // replaces it.
            if (dlMsg.value.isNotEmpty()) {
                Text(dlMsg.value, color = GameTheme.TextMid, fontSize = GameTheme.TMeta, fontFamily = font)
            }

            // ── 更新 ──
            // On the main thread: the check ends with a toast.
            ActionPill("检查更新", { scope.launch(Dispatchers.Main) { settingsUpdateCheck(ctx, upChk) } })
            // upChk holds the text from settingsUpdateCheck and is shown only when not empty.
            if (upChk.value.isNotEmpty()) {
                Text(upChk.value, color = GameTheme.TextMid, fontSize = GameTheme.TMeta, fontFamily = font)
            }

            // ── 反馈 ──
            if (showFb.value) {
                // SettingsFeedbackTextLimit wraps fbText and applies every edit, in line with the
                // 300-character limit in the label.
                OutlinedTextField(
                    value = fbText.value,
                    onValueChange = SettingsFeedbackTextLimit(fbText),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("反馈内容（300 字内）") },
                    colors = fieldColors
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The send handler gets the text, the result message and the panel flag, so it
                    // can report the result and collapse the panel.
                    ActionPill("发送", SettingsFeedbackSend(fbText, fbMsg, showFb), primary = true)
                    ActionPill("收起", SettingsHideFeedback(showFb))
                }
            } else {
                ActionPill("意见反馈", { showFb.value = true })
            }
            // fbMsg is drawn outside the panel's if, so a result stays visible after the panel
            // collapses.
            if (fbMsg.value.isNotEmpty()) {
                Text(fbMsg.value, color = GameTheme.TextMid, fontSize = GameTheme.TMeta, fontFamily = font)
            }

            // ── 服务器地址 ──
            OutlinedTextField(
                value = lan.value,
                onValueChange = { lan.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("服务器地址") },
                colors = fieldColors
            )
            // The address is passed to ZalvebexNet only on this tap. Closing the dialog without
            // tapping drops the edit.
            ActionPill("保存地址", { ZalvebexNet.saveLan(lan.value) })

            // Same action as a dismiss request: both only call onDismiss.
            Button(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.CenterHorizontally).width(140.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xCCFF9EBB))
            ) { DismissButtonContent(font) }
        }
    }
}
