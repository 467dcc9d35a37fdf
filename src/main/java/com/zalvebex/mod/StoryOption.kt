package com.zalvebex.mod

/** A story choice: its text and the id it leads to. */
data class StoryOption(val text: String, val targetId: String)
