/*
 * Clears the back-press armed flag after two seconds, closing the double-press window.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// 游戏屏 ▼ 返回键双击退出状态重置
suspend fun resetBackArmed(backArmed: MutableState<Boolean>) {
    delay(2000)
    backArmed.value = false
}
