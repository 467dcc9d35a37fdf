/*
 * Callback that switches the held activity to screen mode 3.
 */
package com.zalvebex.mod

private class ScreenModeThreeAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.screenMode = MainActivity.MODE_MANAGER }
}
