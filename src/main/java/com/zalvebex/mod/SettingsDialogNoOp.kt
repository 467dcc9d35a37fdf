package com.zalvebex.mod

// 设置弹窗 ▼ 空回调
val SettingsDialogNoOp: () -> Unit = {}
