/*
 * Forwards each value through BgmCollector and suspends until cancelled, since collecting a
 * SharedFlow never completes.
 */
package com.zalvebex.mod

import kotlinx.coroutines.flow.SharedFlow

suspend fun collectBgm(
    bgmFlow: SharedFlow<String>,
    activity: MainActivity,
): Nothing = bgmFlow.collect(BgmCollector(activity))
