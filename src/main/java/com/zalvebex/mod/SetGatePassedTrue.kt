/*
 * Callback that sets the given Compose state to true; calling it again changes nothing.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

private class SetGatePassedTrue(private val gatePassedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { gatePassedState.value = true }
}
