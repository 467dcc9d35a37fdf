/*
 * Holds the app's content behind a startup check that runs ZalvebexNet.sync() on the IO dispatcher
 * and stores its result in a string status. Only the result "ok" shows the content. "banned" and
 * every other state get a full-screen GatePanel. Both panel buttons bump a counter that restarts
 * the check, and while the result is "nonet" the check repeats by itself every three seconds.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 启动闸门：先跑一次 ZalvebexNet.sync()。
 * 没网 → 整个界面锁住「请先连接网络」，每 3 秒重试直到网络恢复；
 * 同步返回 banned → 整个界面锁成「该设备已被停用」；
 * 同步返回 ok → 放行显示 content。
 */
@Composable
fun NetBootGate(content: @Composable () -> Unit) {
    // Any result other than "ok" or "banned" shows the network panel with its retry text, because
    // only "checking" picks the connecting message.
    var status by remember { mutableStateOf("checking") } // checking/nonet/ok/banned
    // Key of the effect below, so each increment cancels the running check and starts a new one.
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(attempt) {
        status = "checking"
        val r = withContext(Dispatchers.IO) { ZalvebexNet.sync() }
        // Only "nonet" enters the retry loop; "ok" or "banned" is stored and the effect ends at
        // once.
        if (r != "nonet") { status = r; return@LaunchedEffect }
        status = "nonet"
        // Leaves only on a non-"nonet" result; the cancellable delay lets a button press or
        // leaving composition stop it.
        while (true) {
            kotlinx.coroutines.delay(3000)
            val rr = withContext(Dispatchers.IO) { ZalvebexNet.sync() }
            if (rr != "nonet") { status = rr; break }
            status = "nonet"
        }
    }

    // Returning here keeps either panel from drawing on top of the content.
    if (status == "ok") { content(); return }

    if (status == "banned") {
        GatePanel(
            icon = "🚫", title = "该设备已被停用",
            msg = "你的设备被社区管理员封禁，无法进入游戏。\n如有疑问请联系群主解封。",
            btn = "重新检测", onBtn = { attempt++ },
            tint = Color(0xFFB03050)
        )
        return
    }

    // Covers "checking", "nonet" and any unexpected result.
    GatePanel(
        icon = "📡", title = "请先连接网络",
        msg = if (status == "checking") "正在连接社区服务器…"
              else "必须联网才能使用本应用。\n连上后会自动进入，正在重试…",
        btn = "立即重试", onBtn = { attempt++ },
        tint = Color(0xFFE98CA8)
    )
}

@Composable
private fun GatePanel(icon: String, title: String, msg: String, btn: String, onBtn: () -> Unit, tint: Color) {
    Box(
        Modifier.fillMaxSize().background(Color(0xFFFDF2F6)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.padding(30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(icon, fontSize = 44.sp)
            Spacer(Modifier.height(10.dp))
            Text(title, color = Color(0xFF8A4A5A), fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(msg, color = Color(0x998A4A5A), fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
            Spacer(Modifier.height(22.dp))
            // Clip comes before background and clickable so tint and touch follow the pill shape,
            // and padding comes after clickable so the whole padded area responds.
            Box(
                Modifier.clip(RoundedCornerShape(999.dp)).background(tint)
                    .clickable(onClick = onBtn).padding(horizontal = 32.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text(btn, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
