package com.zalvebex.mod

// 游戏屏对话框 ▼ 取一半
val DialogueBoxHalf: Int.() -> Int = { this / 2 }
