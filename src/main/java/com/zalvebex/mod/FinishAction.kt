/*
 * Callback that closes the held activity by calling finish.
 */
package com.zalvebex.mod

private class FinishAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
