/*
 * Asks for all-files access while the app lacks it: the shared storydata folder under Download is
 * read and written directly, which needs that permission. The prompt opens the system page and
 * checks again through the two actions of the same name.
 */
package com.zalvebex.mod

import android.os.Environment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun StoragePermGate() {
    val ctx = LocalContext.current
    val needAll = remember { mutableStateOf(try { !Environment.isExternalStorageManager() } catch (_: Exception) { true }) }
    if (!needAll.value) return
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(GameTheme.panel().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("需要「所有文件访问」权限", color = GameTheme.TextHi, fontSize = GameTheme.TTitle)
            Text("剧本和图片放在共享目录 Download/storydata，和剧情 Agent 互通，读写它需要这个权限。",
                color = GameTheme.TextMid, fontSize = GameTheme.TLabel)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                ActionPill("去授权", OpenAllFilesSettingsAction(ctx), primary = true)
                ActionPill("已授权，检查", AllFilesPermCheckAction(ctx, needAll))
            }
        }
    }
}
