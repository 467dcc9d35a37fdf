/*
 * Callback that resets the held activity to screen mode 0 when called.
 */
package com.zalvebex.mod

private class ResetScreenModeD(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.screenMode = MainActivity.MODE_START }
}
