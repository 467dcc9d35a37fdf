/*
 * Moves a target back and forth across the 0 to 1 range on each frame, scaled by elapsed time.
 * lastTime carries the previous frame's timestamp between calls.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState

class ShootingTargetUpdater(
    private val lastTime: MutableState<Long>,
    private val speed: Float,
    private val targetX: MutableState<Float>,
    private val targetDir: MutableState<Float>
) : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) {
        // Zero means there was no earlier frame, so the first call only records the timestamp.
        if (lastTime.value != 0L) {
            val delta = (frameTimeNanos - lastTime.value) / 1_000_000_000f
            // Speed is per 1/60 second: at speed 0.01 and a 16,666,667 ns frame, x moves by 0.01.
            targetX.value += targetDir.value * speed * delta * 60f
            // 到达边缘时反向移动
            if (targetX.value >= 1f) {
                targetX.value = 1f
                targetDir.value = -1f
            } else if (targetX.value <= 0f) {
                targetX.value = 0f
                targetDir.value = 1f
            }
        }
        lastTime.value = frameTimeNanos
    }
}
