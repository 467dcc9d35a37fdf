/*
 * Flow collector that passes each emitted string to the activity's soundManager.switchBGM, in
 * emission order.
 */
package com.zalvebex.mod

import kotlinx.coroutines.flow.FlowCollector

class BgmCollector(private val activity: MainActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) = activity.soundManager.switchBGM(value)
}
