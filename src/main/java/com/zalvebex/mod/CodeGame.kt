/*
 * Runs a mini-game's HTML in a full-screen WebView and reports a single win or lose result back
 * through onResult. The game's calls to window.Android reach a Kotlin bridge object and are posted
 * to the main thread. From there finishGame lets only the first result through. Load failures,
 * renderer crashes and script errors feed loadErr and jsErr, which show a corner badge or a
 * covering panel. The Reopen button bumps wvKey, which builds a fresh WebView and, through the
 * LaunchedEffect keyed on it, loads the wrapped page again.
 */
package com.zalvebex.mod

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

// 小游戏全屏层：全屏 WebView 运行小游戏的 HTML 代码。
// 约定：游戏 HTML 调用 window.Android.win()（过关）或 window.Android.lose()（失败），
// 只有第一次触发算数，即结束这一关，继续剧情。
@Composable
fun CodeGameScreen(html: String, onResult: (Boolean) -> Unit) {
    // Bridge methods annotated with @JavascriptInterface are called on a WebView thread, not the
    // UI thread. This main-looper handler moves their work onto the thread that owns the Compose
    // state and onResult.
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Set by the factory when a WebView is built, and cleared when its renderer dies, so the
    // loading effect never targets a dead view.
    val webRef = remember { mutableStateOf<WebView?>(null) }
    // Never reset, not even by Reopen, so a game that has already reported cannot report again
    // after being reopened.
    val finished = remember { mutableStateOf(false) }
    // loadErr：主框架加载失败或渲染进程崩溃时的提示，非空就盖一层降级界面，用户点"重新打开"再建一次 WebView。
    // jsErr：页面内 JS 报错（小游戏自己代码抛错）——不致命，游戏可能已开始跑，只显示个角标不盖住画面
    val loadErr = remember { mutableStateOf<String?>(null) }
    val jsErr = remember { mutableStateOf("") }
    // 点"重新打开"时用 key 强制重建一个全新的 WebView
    val wvKey = remember { mutableStateOf(0) }
    // 显示系统 WebView 的 Chromium 内核版本，拿不到就显示"系统 WebView"
    val kernelVer = remember {
        try {
            // 反射调用，失败就进 catch 用默认显示
            val m = WebView::class.java.getMethod("getCurrentWebViewPackage")
            // The method is looked up by reflection and invoked as a static call with a null
            // receiver; no package or no version name also falls back to the default label.
            val v = (m.invoke(null) as? android.content.pm.PackageInfo)?.versionName
            if (v.isNullOrBlank()) "系统 WebView" else "Chromium $v"
        } catch (_: Throwable) { "系统 WebView" }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF101418))) {
        // A new wvKey value drops the old AndroidView and runs factory again, which gives a new
        // WebView with a fresh bridge and client.
        key(wvKey.value) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                val bridge = object {
                    @JavascriptInterface
                    fun win() { handler.post { finishGame(finished, onResult, true) } }
                    @JavascriptInterface
                    fun lose() { handler.post { finishGame(finished, onResult, false) } }
                    @JavascriptInterface
                    fun __jsErr(msg: String) { handler.post { if (msg.isNotBlank()) jsErr.value = msg } }
                }
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Game code is handed in as a string, so it needs no access to the file
                    // system.
                    settings.allowFileAccess = false
                    // Lets game audio or video start without a tap first.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    settings.setSupportZoom(false)
                    settings.builtInZoomControls = false
                    // The injected name is GameBridge. The wrapper page defines window.Android on
                    // top of it, so game code never calls the bridge directly.
                    addJavascriptInterface(bridge, "GameBridge")
                    webViewClient = object : WebViewClient() {
                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            // 只认主框架的错误（字体/图片 404 之类的子资源错误不处理）
                            if (request.isForMainFrame) loadErr.value = error.description?.toString() ?: "未知网络错误"
                        }
                        // 渲染进程没了（内核崩溃或被系统杀）。返回 true 表示已处理，不让它带崩应用。
                        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                            // Opening this panel happens through Compose state, so the WebView can
                            // be rebuilt later instead of the app going down.
                            loadErr.value = "渲染内核崩溃（已拦截，不会闪退）——点下方按钮重开"
                            webRef.value = null
                            return true
                        }
                    }
                    // This is written inside factory, so it always points at the WebView from the
                    // current wvKey.
                    webRef.value = this
                }
            },
            // The replaced or left WebView is destroyed, which frees its renderer and the bridge.
            onRelease = { it.destroy() },
        )
        }

        // 左下角内核标识
        Text(
            "内核 $kernelVer",
            color = Color(0xB3FFFFFF),
            fontSize = 9.sp,
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 14.dp, bottom = 12.dp),
        )

        // 页面 JS 报错：不致命，只在角标给个提示，不盖住整屏；点一下展开看错误文本
        if (jsErr.value.isNotBlank()) {
            Text(
                "⚠ JS 报错 · 点击查看",
                color = Color(0xFFFFD54F),
                fontSize = 10.sp,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 14.dp, bottom = 34.dp)
                    .clip(RoundedCornerShape(8.dp)).background(Color(0x66000000))
                    .clickable { loadErr.value = "页面 JS 报错：\n${jsErr.value.take(600)}" }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }

        // 右下角的跳过按钮：算输，不依赖游戏页面自带退出
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0x66000000))
                .clickable { finishGame(finished, onResult, false) }
                .padding(horizontal = 16.dp, vertical = 9.dp),
        ) {
            Text("跳过", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

        val err = loadErr.value
        if (err != null) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xCC101418)),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth().padding(28.dp)
                        .clip(RoundedCornerShape(16.dp)).background(Color(0xFF1B2430)).padding(20.dp),
                ) {
                    Text("😵 小游戏没能正常运行", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(err, color = Color(0xFFB0BEC5), fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp))
                    Box(
                        modifier = Modifier.padding(top = 16.dp).clip(RoundedCornerShape(20.dp))
                            .background(Color(0xFFE98CA8))
                            .clickable { loadErr.value = null; jsErr.value = ""; wvKey.value++ }
                            .padding(horizontal = 28.dp, vertical = 10.dp),
                    ) {
                        Text("重新打开", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(
                        "还是不行？点右下「跳过」算输继续剧情",
                        color = Color(0xB3B0BEC5), fontSize = 11.sp,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                }
            }
        }
    }

    // html 或 wvKey 一变就把游戏代码包装成完整页面，加载进当前 WebView
    LaunchedEffect(html, wvKey.value) {
        // Returns without loading when no live WebView is recorded, for example after
        // onRenderProcessGone cleared it.
        val wv = webRef.value ?: return@LaunchedEffect
        val wrapped = buildString {
            append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
            append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">")
            append("<style>html,body{margin:0;padding:0;width:100%;height:100%;background:#101418;overflow:hidden;-webkit-user-select:none;user-select:none;}</style>")
            // 在 head 里先装 onerror，把页面 JS 报错转给 GameBridge.__jsErr
            append("<script>window.onerror=function(m,s,l,c){try{GameBridge.__jsErr(m+' @line '+l)}catch(e){};return false};</script>")
            append("</head><body>")
            // Android.win()/Android.lose() 转调 GameBridge 的同名方法
            append("<script>")
            // Keeps the object that addJavascriptInterface injected, and only creates an empty
            // placeholder if none exists.
            append("window.GameBridge=window.GameBridge||{};")
            // Each call is wrapped in try/catch, so a missing bridge method fails silently instead
            // of raising an error inside the game.
            append("window.Android={win:function(){try{GameBridge.win()}catch(e){}},lose:function(){try{GameBridge.lose()}catch(e){}}};")
            append("</script>")
            // The game markup comes after the bridge script, so window.Android already exists when
            // the game's own scripts run.
            append(html)
            append("</body></html>")
        }
        // Relative URLs in the game resolve against the app's asset folder, and passing null for
        // the history URL adds no real page to history.
        wv.loadDataWithBaseURL("file:///android_asset/", wrapped, "text/html", "utf-8", null)
    }
}

/**
 * Keeps only the first result. For example, if win() arrives and then Skip is tapped,
 * onResult(true) runs once and the Skip is ignored.
 */
private fun finishGame(finished: MutableState<Boolean>, onResult: (Boolean) -> Unit, win: Boolean) {
    if (!finished.value) {
        finished.value = true
        onResult(win)
    }
}
