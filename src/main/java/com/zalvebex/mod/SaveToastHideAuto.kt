/*
 * Waits 1500 ms after an auto-save, then hides the save toast, matching hideManualSaveToast's
 * timing.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// 游戏屏 ▼ 存档提示隐藏
suspend fun hideAutoSaveToast(saveToastVisible: MutableState<Boolean>) {
    delay(1500)
    saveToastVisible.value = false
}
