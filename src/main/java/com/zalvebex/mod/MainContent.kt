/*
 * The activity's content: the online gate around the screens, and the update prompt that
 * checkUpdate fills once the server has answered with a newer version.
 */
package com.zalvebex.mod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The update values live in separate states that checkUpdate fills. Once gShowUpd turns true, the
 * dialog opens. The dialog sits outside NetBootGate and is drawn after the gate's content.
 */
@Composable
fun MainContent(activity: MainActivity) {
    val showStoryPicker = remember { mutableStateOf(false) }
    val gUpdVer = remember { mutableStateOf("") }
    val gUpdUrl = remember { mutableStateOf("") }
    val gUpdUrl2 = remember { mutableStateOf("") }
    val gUpdNote = remember { mutableStateOf("") }
    val gShowUpd = remember { mutableStateOf(false) }
    NetBootGate {
        // A new ScreenRouter is built and invoked on each recomposition. The activity is passed
        // both as MainActivity and as the Context.
        ScreenRouter(activity, activity, showStoryPicker)()
        // Because the effect sits inside the gate's content, the update check starts only when
        // that content first composes, and it runs once.
        LaunchedEffect(Unit) { checkUpdate(gUpdVer, gUpdUrl, gUpdUrl2, gUpdNote, gShowUpd) }
    }
    if (gShowUpd.value) {
        Dialog(onDismissRequest = { gShowUpd.value = false }) {
            Column(GameTheme.panel().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("发现新版本 ${gUpdVer.value}", color = GameTheme.TextHi, fontSize = GameTheme.TTitle)
                if (gUpdNote.value.isNotEmpty()) Text(gUpdNote.value, color = GameTheme.TextMid, fontSize = GameTheme.TLabel)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ActionPill("下载", OpenUrlAction(activity, gUpdUrl), primary = true)
                    // The backup download button appears only when a non-empty second URL was
                    // received.
                    if (gUpdUrl2.value.isNotEmpty()) ActionPill("备用下载", OpenUrl2Action(activity, gUpdUrl2))
                    ActionPill("关闭", { gShowUpd.value = false })
                }
            }
        }
    }
}
