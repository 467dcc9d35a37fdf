/*
 * Callback that switches the held activity back to screen mode 0.
 */
package com.zalvebex.mod

class ResetScreenModeA(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.screenMode = MainActivity.MODE_START }
}
