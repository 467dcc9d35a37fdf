/*
 * Downloads missing fonts, then on the main thread reports the result and clears the busy flag.
 */
package com.zalvebex.mod

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 设置弹窗 ▼ 字体下载（补齐缺失字体）
suspend fun downloadMissingFonts(
    ctx: Context,
    dlMsg: MutableState<String>,
    dlBusy: MutableState<Boolean>,
    fontsTick: MutableState<Int>,
) {
    var last = ""
    // The callback keeps only its latest message, used for the failure text.
    val n = FontPrefs.downloadMissing(ctx, ZalvebexNet.currentBase()) { last = it }
    withContext(Dispatchers.Main) {
        dlMsg.value = if (n > 0) "✓ 已下载 $n 个字体，选一个试试"
            else if (last.isNotBlank()) "下载中断（$last）—— 换个网络再试"
            else "没有新字体可下（清单为空或网络不通）"
        dlBusy.value = false
        // Bumped on every completion, including when nothing was downloaded.
        fontsTick.value++
    }
}
