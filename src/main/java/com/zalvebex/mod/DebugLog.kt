/*
 * Writes the app's debug lines to the Android log under the given tag.
 */
package com.zalvebex.mod

import android.util.Log

object DebugLog {
    fun log(tag: String, msg: String) { Log.d(tag, msg) }
}
