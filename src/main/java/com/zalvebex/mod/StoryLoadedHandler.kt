/*
 * Handles a story choice by closing the picker, loading the story, and starting a new game in
 * screen mode 1 with BGM. A failed load is reported only afterwards.
 */
package com.zalvebex.mod

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

/** 载入所选剧本（null 为默认剧本）并开新局进剧情；剧本读不出时提示。 */
class StoryLoadedHandler(
    private val ctx: Context,
    private val activity: MainActivity,
    private val showStoryPickerState: MutableState<Boolean>,
) : (String?) -> Unit {
    override fun invoke(name: String?) {
        showStoryPickerState.value = false
        // A null name applies the default story, and that case always counts as success.
        val ok = if (name == null) { EditorData.applyDefault(ctx); true }
                 else EditorData.loadStory(ctx, name)
        // The game starts whatever ok holds; a failed load only adds the toast below.
        activity.viewModel.startNewGame()
        activity.soundManager.playBGM()
        activity.screenMode = MainActivity.MODE_PLAY
        if (name != null && !ok) {
            Toast.makeText(ctx, "这个剧本读不出来（JSON 损坏或不是本作格式）",
                Toast.LENGTH_LONG).show()
        }
    }
}
