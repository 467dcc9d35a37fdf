package com.zalvebex.mod

// 设置弹窗 ▼ 音效开关
private val SettingsSfxToggle: Boolean.() -> Unit = { FontPrefs.setSfxOn(this) }
