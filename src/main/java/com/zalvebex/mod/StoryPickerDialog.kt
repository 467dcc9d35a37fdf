package com.zalvebex.mod

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

// PLACEHOLDER: replaced by the start screen's own issue (keeps these labels)
@Composable
fun StoryPickerDialog(stories: List<EditorData.StoryInfo>, onDismiss: () -> Unit, onPick: (String?) -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column {
            for (s in stories) ActionPill("${s.name} · ${s.nodeCount} 个节点", { onPick(s.name) })
            ActionPill(EditorData.DEFAULT_STORY, { onPick(null) })
        }
    }
}
