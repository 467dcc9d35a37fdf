package com.zalvebex.mod

/** 一页内容：标题 + 若干行文本 */
private data class GPage(val title: String, val lines: List<String>)
