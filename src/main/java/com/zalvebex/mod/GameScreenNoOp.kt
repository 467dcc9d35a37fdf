package com.zalvebex.mod

// 游戏屏 ▼ 空回调
val GameScreenNoOp: () -> Unit = {}
