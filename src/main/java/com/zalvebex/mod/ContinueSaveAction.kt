/*
 * Resumes from the saved progress triple, or starts fresh when no progress loads. Both paths then
 * play BGM and enter screen mode 1.
 */
package com.zalvebex.mod

class ContinueSaveAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val prog = activity.saveManager.loadProgress()
        if (prog == null) activity.viewModel.startNewGame()
        else activity.viewModel.continueFromSave(prog.first, prog.second, prog.third)
        activity.soundManager.playBGM()
        activity.screenMode = MainActivity.MODE_PLAY
    }
}
