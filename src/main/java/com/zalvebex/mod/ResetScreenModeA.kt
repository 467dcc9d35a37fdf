/*
 * Callback that switches the held activity back to screen mode 0.
 */
package com.zalvebex.mod

private class ResetScreenModeA(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.setScreenMode(0)
}
