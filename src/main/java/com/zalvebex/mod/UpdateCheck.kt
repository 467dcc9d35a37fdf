/*
 * Asks ZalvebexNet.version() for the latest version on the IO dispatcher, trying up to six times
 * with ten seconds between attempts, and writes any announced game update into the caller's
 * Compose state. Any non-null reply ends the loop, whether or not it announces an update; a null
 * reply or an exception waits and retries.
 */
package com.zalvebex.mod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun checkUpdate(gUpdVer: MutableState<String>, gUpdUrl: MutableState<String>, gUpdUrl2: MutableState<String>, gUpdNote: MutableState<String>, gShowUpd: MutableState<Boolean>) {
        withContext(Dispatchers.IO) {
                repeat(6) {
                        try {
                                val v = ZalvebexNet.version()
                                if (v != null) {
                                        val sv = v.optString("game", "").trim()
                                        // Any non-empty "game" value other than the literal "1.3"
                                        // counts as an update, so both "1.4" and "1.2" raise the
                                        // prompt.
                                        if (sv.isNotEmpty() && sv != "1.3") {
                                                gUpdVer.value = sv
                                                gUpdUrl.value = v.optString("game_url", "").trim()
                                                gUpdUrl2.value = v.optString("game_url2", "").trim()
                                                gUpdNote.value = v.optString("game_note", "").trim()
                                                gShowUpd.value = true
                                        }
                                        return@withContext
                                }
                        } catch (_: Exception) {}
                        delay(10_000)
                }
        }
}
