/*
 * Hides the toast of a manual save (保存) by clearing its visibility flag after 1.5 seconds.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// 游戏屏 ▼ 存档提示隐藏
suspend fun hideManualSaveToast(saveToastVisible: MutableState<Boolean>) {
    delay(1500)
    saveToastVisible.value = false
}
