/*
 * Starts a new game by clearing the save. With no stored stories it goes straight into screen mode
 * 1 with BGM; otherwise it opens the story picker.
 */
package com.zalvebex.mod

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * 清存档；没有已存剧本则直接开新局进剧情，否则弹出剧本选择。
 */
class NewGameAction(
    private val activity: MainActivity,
    private val ctx: Context,
    private val showStoryPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The save is cleared before the branch, so it is gone even if the picker is then closed
        // without a choice.
        activity.saveManager.clearSave()
        val saved = EditorData.listSaved(ctx)
        if (saved.isEmpty()) {
            activity.viewModel.startNewGame()
            activity.soundManager.playBGM()
            activity.screenMode = MainActivity.MODE_PLAY
        } else {
            // Only the flag is set here; this branch starts no game.
            showStoryPicker.value = true
        }
    }
}
