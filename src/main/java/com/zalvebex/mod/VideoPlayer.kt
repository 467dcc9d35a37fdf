/*
 * Shows a local video as a muted, endlessly looping, full-size background in Compose, with a small
 * corner button that pauses or resumes it. The path string is turned into an existing file by
 * resolveFile; if none is found, or building the player throws, a warning panel showing the raw
 * path replaces the video. Three pieces of remembered state link the parts: player, failed and
 * playing. A keyed effect builds the player, a disposable effect ties it to the lifecycle and
 * releases it, and the AndroidView rebinds its PlayerView whenever player changes. isVideoPath
 * separately guesses from the path text whether it names a video.
 */
package com.zalvebex.mod

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import java.io.File

/** 视频背景：全屏循环无声。
 *  右下角小按钮：▶ 播放 / ⏸ 暂停，可随时停播。
 */
@Composable
fun VideoBackground(
    videoPath: String,
    modifier: Modifier = Modifier,
    onTapToggle: (playing: Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holding the player in Compose state makes assigning it trigger recomposition, which lets the
    // AndroidView update block attach the new instance. playing records the user's choice apart
    // from isPlaying, so a manual pause survives a background and foreground round trip.
    var player: ExoPlayer? by remember { mutableStateOf(null) }
    var failed by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf(true) }

    // Reruns on each new videoPath: flags reset and the old player is released before a new one is
    // built, so at most one player from this effect exists at a time.
    LaunchedEffect(videoPath) {
        failed = false
        playing = true
        player?.release()
        player = null
        val f = resolveFile(context, videoPath)
        if (f == null) { failed = true; return@LaunchedEffect }
        // Only exceptions thrown synchronously by the builder or these setup calls are caught; any
        // of them sets failed.
        try {
            player = ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(f.toURI().toString()))
                // REPEAT_MODE_ALL loops the single item, and volume 0 keeps it silent.
                repeatMode = Player.REPEAT_MODE_ALL
                volume = 0f
                playWhenReady = true
                prepare()
            }
        } catch (e: Exception) {
            failed = true
        }
    }

    // Keyed on both owner and path, so a change to either runs onDispose and releases the current
    // player. ON_RESUME restarts playback only if the user has not paused it.
    DisposableEffect(lifecycleOwner, videoPath) {
        val obs = LifecycleEventObserver { _, e ->
            when (e) {
                Lifecycle.Event.ON_PAUSE -> player?.pause()
                Lifecycle.Event.ON_RESUME -> if (playing) player?.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(obs)
            player?.release()
            player = null
        }
    }

    Box(modifier, contentAlignment = Alignment.TopStart) {
        if (failed) {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(Color(0xFF1A1416)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "⚠ 视频缺失",
                    color = Color(0xFFFFD54F),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(videoPath, color = Color(0xFF9A9A9A), fontSize = 12.sp)
            }
        } else {
            // factory runs once, possibly before the player exists, so update reassigns the latest
            // player on each recomposition.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        // ZOOM fills the whole area and crops any overflow instead of
                        // letterboxing.
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        setShutterBackgroundColor(0xFF000000.toInt())
                        setBackgroundColor(0xFF000000.toInt())
                        this.player = player
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view -> view.player = player }
            )

            // 播放/暂停 按钮：右下角小圆形，随时可停播（▶/⏸）
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .size(34.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(Color(0x66FFFFFF))
                    .clickable {
                        // Taps do nothing until a player exists. The choice uses p.isPlaying, so a
                        // tap while the player is buffering (not yet playing) calls play.
                        val p = player ?: return@clickable
                        if (p.isPlaying) {
                            p.pause(); playing = false; onTapToggle(false)
                        } else {
                            p.play(); playing = true; onTapToggle(true)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The icon follows the playing flag, not the player itself.
                Text(
                    if (playing) "\u23F8" else "\u25B6",
                    color = Color(0xCCFFFFFF),
                    fontSize = 15.sp
                )
            }
        }
    }
}

fun resolveFile(context: Context, path: String): File? {
    if (path.isBlank()) return null
    return if (path.startsWith("editor://")) {
        File(EditorData.editorImageDir(context), path.removePrefix("editor://")).takeIf { it.exists() }
    } else if (path.startsWith("/")) {
        File(path).takeIf { it.exists() }
    } else {
        File(EditorData.SHARED_DIR, path).takeIf { it.exists() }
    }
}

/**
 * Case-insensitive: "Videos/intro" matches by prefix and "clip.MP4" by extension. Blank input and
 * any other path return false.
 */
fun isVideoPath(path: String): Boolean {
    if (path.isBlank()) return false
    val p = path.lowercase()
    return p.startsWith("videos/") ||
        p.endsWith(".mp4") ||
        p.endsWith(".webm") ||
        p.endsWith(".mov") ||
        p.endsWith(".m4v")
}
