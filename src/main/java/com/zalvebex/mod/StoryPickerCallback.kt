/*
 * Stateless callback that does nothing when invoked, used by the story picker dialog.
 */
package com.zalvebex.mod

/** 剧本选择对话框用的空回调 */
internal object StoryPickerCallback : () -> Unit {
    override fun invoke() { }
}
