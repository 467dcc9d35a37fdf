/*
 * Click handler that sends trimmed feedback text in the background. It shows a sending status
 * first, then a result message; only success clears the text and sets the show flag false.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFeedbackSend(
    private val fbTextG: MutableState<String>,
    private val fbMsgG: MutableState<String>,
    private val showFbG: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val txt = fbTextG.value.trim()
        // Blank or whitespace-only text does nothing, not even a status message.
        if (txt.isNotEmpty()) {
            fbMsgG.value = "发送中…"
            // Launched on Main so the state writes after the IO send run on the main thread;
            // GlobalScope keeps it going after the screen leaves.
            GlobalScope.launch(Dispatchers.Main) {
                val ok = withContext(Dispatchers.IO) {
                    ZalvebexNet.feedback(txt)
                }
                fbMsgG.value = if (ok) "✓ 反馈已送达群主" else "发送失败（检查网络）"
                if (ok) {
                    fbTextG.value = ""
                    showFbG.value = false
                }
            }
        }
    }
}
