package com.zalvebex.mod

// 菜单面板 ▼ 默认空回调
private val MenuPanelAction2: () -> Unit = {}
