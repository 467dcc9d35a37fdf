/*
 * Another callback that returns the held activity to screen mode 0.
 */
package com.zalvebex.mod

private class ResetScreenModeC(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.screenMode = MainActivity.MODE_START }
}
