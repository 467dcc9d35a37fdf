/*
 * Click handler that sends trimmed feedback text in the background and reports the result by short
 * toast instead of a status field. Success also clears the text and sets the show flag false.
 */
package com.zalvebex.mod

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartScreenFeedbackSend(
    private val fbText: MutableState<String>,
    private val ctx: Context,
    private val showFb: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val txt = fbText.value.trim()
        // Blank text is ignored, with no toast.
        if (txt.isNotEmpty()) {
            // Runs on Main so the state writes and toasts after the IO send happen on the main
            // thread.
            GlobalScope.launch(Dispatchers.Main) {
                val ok = withContext(Dispatchers.IO) {
                    ZalvebexNet.feedback(txt)
                }
                if (ok) {
                    fbText.value = ""
                    showFb.value = false
                    Toast.makeText(ctx, "✓ 反馈已送达群主", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(ctx, "发送失败（检查网络）", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
