/*
 * Plays short sound effects, looping background music and a one-off clip, each through its own
 * MediaPlayer loaded from bundled assets. The constructor stores itself in inst and prepares the
 * three effect players at once; music and clip players are made on demand and replaced by
 * releasing and recreating them. Every player comes from createPlayer, which reads the asset
 * directly or falls back to a cached copy. Volumes come from FontPrefs and are reapplied before
 * most playback, and release() must be the last call.
 */
package com.zalvebex.mod

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

class SoundManager(private val context: Context) {
    private var clickPlayer: MediaPlayer? = null
    private var choicePlayer: MediaPlayer? = null
    private var achievementPlayer: MediaPlayer? = null
    private var bgmPlayer: MediaPlayer? = null
    private var rickrollPlayer: MediaPlayer? = null
    private var currentBgmKey: String? = null

    /**
     * Holds the most recently constructed manager, since init overwrites it.
     */
    companion object { var inst: SoundManager? = null }

    init {
        inst = this
        // createPlayer returns null instead of throwing, so a missing asset leaves only that field
        // null, and its play method then does nothing.
        try {
            clickPlayer = createPlayer("sounds/click.ogg")
            choicePlayer = createPlayer("sounds/choice.ogg")
            achievementPlayer = createPlayer("sounds/achievement.ogg")
        } catch (e: Exception) { }
    }

    private fun createPlayer(assetPath: String): MediaPlayer? {
        try {
            // openFd only works for assets stored uncompressed in the package; a compressed asset
            // throws here and takes the fallback.
            val afd = context.assets.openFd(assetPath)
            return MediaPlayer().apply {
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                prepare()
            }
        } catch (e: Exception) {
            // Fallback: copy the asset into the cache directory (once) and play it from the file
            val tmp = File(context.cacheDir, "snd_" + assetPath.replace('/', '_'))
            try {
                // The copy is made only when the file is absent, so later calls reuse the cached
                // file.
                if (!tmp.exists()) {
                    context.assets.open(assetPath).use { input ->
                        FileOutputStream(tmp).use { output -> input.copyTo(output) }
                    }
                }
                return MediaPlayer().apply { setDataSource(tmp.absolutePath); prepare() }
            } catch (e2: Exception) { return null }
        }
    }

    fun applyVolumes() {
        val bgm = FontPrefs.bgmVolume.value
        try { bgmPlayer?.setVolume(bgm, bgm) } catch (e: Exception) { }
        // Effects are either at full volume or muted, with no level in between.
        val sfx = if (FontPrefs.sfxOn.value) 1f else 0f
        try {
            clickPlayer?.setVolume(sfx, sfx)
            choicePlayer?.setVolume(sfx, sfx)
            achievementPlayer?.setVolume(sfx, sfx)
            // The clip follows the music volume, not the effects switch.
            rickrollPlayer?.setVolume(bgm, bgm)
        } catch (e: Exception) { }
    }

    // 停掉可能残留在播放的点歌音乐；其它音效保持不变。
    fun stopRickroll() { try { rickrollPlayer?.let { if (it.isPlaying) it.stop() } } catch (e: Exception) { } }

    /**
     * A sound that is still playing is rewound to the start rather than started a second time.
     */
    fun playClick() { applyVolumes(); clickPlayer?.let { if (it.isPlaying) it.seekTo(0) else it.start() } }
    fun playChoice() { applyVolumes(); choicePlayer?.let { if (it.isPlaying) it.seekTo(0) else it.start() } }
    fun playAchievement() { achievementPlayer?.start() }

    fun playRickroll() {
        try {
            // The previous clip is freed first, and the ogg file is tried before the flac one.
            rickrollPlayer?.release()
            val p = createPlayer("sounds/rickroll.ogg") ?: createPlayer("sounds/rickroll.flac")
            rickrollPlayer = p
            p?.isLooping = false
            p?.start()
            // The clip is cut off after 8 seconds; the identity check stops an older timer from
            // killing a clip started later.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    if (rickrollPlayer === p) {
                        p?.let { if (it.isPlaying) it.stop(); it.release() }
                        rickrollPlayer = null
                    }
                } catch (e: Exception) { }
            }, 8000)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun playBGM() {
        applyVolumes()
        if (bgmPlayer == null) {
            // The first of the three tracks that loads is used, and the key is recorded as
            // "daily_rich" whichever one it was.
            bgmPlayer = createPlayer("sounds/bgm_daily_rich.ogg")
                ?: createPlayer("sounds/bgm_wildorchid.ogg")
                ?: createPlayer("sounds/bgm_daily.ogg")
            bgmPlayer?.isLooping = true
            currentBgmKey = "daily_rich"
        }
        bgmPlayer?.start()
    }
    /**
     * Pausing keeps the position, so playBGM resumes from where the music stopped.
     */
    fun stopBGM() { bgmPlayer?.pause() }

    fun switchBGM(key: String) {
        val path = when (key) {
            "wildorchid" -> "sounds/bgm_wildorchid.ogg"
            "daily" -> "sounds/bgm_daily.ogg"
            "daily_rich" -> "sounds/bgm_daily_rich.ogg"
            else -> null
        }
        // An unknown key leaves the current music as it is.
        path ?: return
        // If the same key is paused rather than playing, the track is rebuilt and starts from the
        // beginning.
        if (currentBgmKey == key && bgmPlayer?.isPlaying == true) return
        bgmPlayer?.release()
        bgmPlayer = createPlayer(path)
        bgmPlayer?.isLooping = true
        applyVolumes()
        bgmPlayer?.start()
        currentBgmKey = key
    }

    /**
     * The fields still point at the released players afterwards, so no other method should be
     * called after this.
     */
    fun release() { clickPlayer?.release(); choicePlayer?.release(); achievementPlayer?.release(); bgmPlayer?.release(); rickrollPlayer?.release() }
}
