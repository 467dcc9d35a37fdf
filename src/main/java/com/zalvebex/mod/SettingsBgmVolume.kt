package com.zalvebex.mod

// 设置弹窗 ▼ BGM 音量
val SettingsBgmVolume: Float.() -> Unit = { FontPrefs.setBgmVolume(this) }
