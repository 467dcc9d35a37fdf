package com.zalvebex.mod

// 设置弹窗 ▼ 音效开关
val SettingsSfxToggle: Boolean.() -> Unit = { FontPrefs.setSfxOn(this) }
