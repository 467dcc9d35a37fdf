/*
 * Fetches the server version on IO, maps it to one status message, then stores it in the passed
 * state and shows it as a long toast.
 */
package com.zalvebex.mod

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun settingsUpdateCheck(upCtx: Context, upChk: MutableState<String>) {
    // Compares the server's published game version with this build's version ("1.3").
    val msgSet = withContext(Dispatchers.IO) { val j = ZalvebexNet.version(); if (j == null) "连不上服务器（${ZalvebexNet.currentBase()}）" else { val sv = j.optString("game", "").trim(); if (sv.isEmpty()) "服务器还没发版本号" else if (sv == "1.3") "已是最新（${sv}）" else "发现新版本 $sv，重开 App 会弹更新" } }
    upChk.value = msgSet
    Toast.makeText(upCtx, msgSet, Toast.LENGTH_LONG).show()
}
