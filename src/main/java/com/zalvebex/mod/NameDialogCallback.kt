/*
 * Stateless callback that does nothing when invoked, used by the nickname dialog.
 */
package com.zalvebex.mod

/** 昵称对话框用的空回调 */
internal object NameDialogCallback : () -> Unit {
    override fun invoke() { }
}
