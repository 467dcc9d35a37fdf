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
    private val fbText: MutableState<String>,
    private val fbMsg: MutableState<String>,
    private val showFb: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val txt = fbText.value.trim()
        // Blank or whitespace-only text does nothing, not even a status message.
        if (txt.isNotEmpty()) {
            fbMsg.value = "发送中…"
            // Launched on Main so the state writes after the IO send run on the main thread;
            // GlobalScope keeps it going after the screen leaves.
            GlobalScope.launch(Dispatchers.Main) {
                val ok = withContext(Dispatchers.IO) {
                    ZalvebexNet.feedback(txt)
                }
                fbMsg.value = if (ok) "✓ 反馈已送达群主" else "发送失败（检查网络）"
                if (ok) {
                    fbText.value = ""
                    showFb.value = false
                }
            }
        }
    }
}
