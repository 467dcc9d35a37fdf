/*
 * Same reset callback: each call runs setScreenMode(0) on the held activity.
 */
package com.zalvebex.mod

private class ResetScreenModeB(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.screenMode = MainActivity.MODE_START }
}
