/*
 * The quick-play story picker: one row per saved story with its node count (a story file that
 * can't be read shows as such and can still be picked, so the caller warns), then the built-in
 * default story, which is picked as null. Tapping a row picks it; the caller closes the dialog.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun StoryPickerDialog(stories: List<EditorData.StoryInfo>, onDismiss: () -> Unit, onPick: (String?) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(GameTheme.panel().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("选择剧本", color = GameTheme.TextHi, fontSize = GameTheme.TTitle, fontWeight = FontWeight.Bold)
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                for (s in stories) {
                    // countNodes gives -1 for a file that isn't valid JSON
                    StoryRow(s.name, if (s.nodeCount < 0) "无法读取" else "${s.nodeCount} 个节点",
                        if (s.nodeCount < 0) GameTheme.Warn else GameTheme.TextMid) { onPick(s.name) }
                }
                StoryRow(EditorData.DEFAULT_STORY, "内置", GameTheme.SakuraSoft) { onPick(null) }
            }
            ActionPill("取消", onDismiss, Modifier.align(Alignment.End))
        }
    }
}

@Composable
private fun StoryRow(name: String, meta: String, metaColor: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(GameTheme.R)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(shape)
            .background(Color(0x14FFFFFF))
            .border(1.dp, GameTheme.LineSoft, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(name, Modifier.weight(1f), color = GameTheme.TextHi, fontSize = GameTheme.TBody)
        InfoChip(meta, accent = metaColor)
    }
}
