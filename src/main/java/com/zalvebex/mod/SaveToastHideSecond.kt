/*
 * Waits 1500 ms, then hides the save toast, matching hideSaveToastFirst's timing.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// 游戏屏 ▼ 存档提示隐藏
suspend fun hideSaveToastSecond(saveToastVisible: MutableState<Boolean>) {
    delay(1500)
    saveToastVisible.value = false
}
