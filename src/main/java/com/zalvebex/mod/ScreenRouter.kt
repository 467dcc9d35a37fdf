/*
 * Picks the Compose screen for the activity from its integer screenMode: 0 is the start menu, 3 is
 * the story manager, and any other value is gameplay. Each branch moves to another screen by
 * assigning screenMode from its callbacks, and dialogs are toggled through boolean states. The
 * achievement check on saved progress decides both where New Game leads and whether the manager
 * asks for a password. The gameplay branch also listens to the view model's BGM events and
 * forwards each one to the sound manager.
 */
package com.zalvebex.mod

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * showStoryPicker is held by the caller, so the quick-play dialog flag is set and cleared here but
 * lives outside this composable.
 */
internal class ScreenRouter(private val activity: MainActivity, private val ctx: Context, private val showStoryPicker: MutableState<Boolean>) {
@Composable
operator fun invoke() {
          when (activity.screenMode) {
              MainActivity.MODE_START -> {
              // ── 开始界面 ──
              BackHandler { activity.finish() }
              val showAch = remember { mutableStateOf(false) }
              StartScreen(
                  activity.saveManager.hasSave(),
                  { showStoryPicker.value = true },
                  { DebugLog.log("主菜单", "点击新游戏")
                      // New Game runs NewGameAction only when every configured achievement id is in
                      // the third element of saved progress, and null progress counts as an empty
                      // set. For example, with 5 achievements and 4 unlocked, all() is false and
                      // the player lands in MODE_MANAGER unless debugNoPass is set.
                      val gateAllDone = AchievementConfig.achievements.all { it.id in activity.saveManager.loadProgress()?.third ?: emptySet() }
                      if (gateAllDone || activity.debugNoPass) {
                          NewGameAction(activity, ctx, showStoryPicker)()
                      } else {
                          activity.screenMode = MainActivity.MODE_MANAGER
                      }
                  },
                  { showAch.value = true },
                  { DebugLog.log("主菜单", "点击编辑器")
                      activity.screenMode = MainActivity.MODE_MANAGER
                  },
                  ContinueSaveAction(activity)
              )
              // 成就弹窗
              if (showAch.value) {
                  // Unlocked ids are reread from storage on every recomposition while the dialog
                  // is open.
                  val unlocked = activity.saveManager.loadProgress()?.third ?: emptySet()
                  AchievementsDialog(unlocked, onDismiss = { showAch.value = false })
              }
              // 快速游玩：选择剧本弹窗
              if (showStoryPicker.value) {
                  // The saved story list is rebuilt on every recomposition while the picker is
                  // shown.
                  val saved = EditorData.listSaved(ctx)
                  StoryPickerDialog(
                      stories = saved,
                      onDismiss = { showStoryPicker.value = false },
                      onPick = StoryLoadedHandler(ctx, activity, showStoryPicker)
                  )
              }
          }
              MainActivity.MODE_MANAGER -> {
              // ── 剧本管理 ──
              BackHandler { activity.finish() }

              // 密码门禁：检查是否开启了免密码
              val gateUnlocked = activity.saveManager.loadProgress()?.third ?: emptySet()
              val gateAllDone = AchievementConfig.achievements.all { it.id in gateUnlocked }
              // remember ties this flag to the manager branch, so a passed password is forgotten
              // once the branch leaves composition.
              val gatePassed = remember { mutableStateOf(false) }
              // The password screen is skipped when all achievements are unlocked, when the gate
              // was already passed in this branch, or when debugNoPass is set.
              if (!gateAllDone && !gatePassed.value && !activity.debugNoPass) {
                  PasswordGate(
                      onPass = { gatePassed.value = true },
                      onBack = { activity.screenMode = MainActivity.MODE_START },
                      soundManager = activity.soundManager
                  )
              } else {
              StoryManagerScreen(
                  onPlay = { DebugLog.log("编辑器", "点击试玩")
                      activity.startEditorPlay()
                  },
                  onBack = ResetScreenModeA(activity)
              )
              }
          }
              else -> {
              // ── 游戏界面（MODE_PLAY）──
              // 游戏内 BGM：view model 发出曲目名，SoundManager.switchBGM 切曲
              val bgmFlow = activity.viewModel.bgmEvent
              // The Unit key starts collecting once, when the gameplay branch enters composition,
              // and cancels the collection when the branch leaves.
              LaunchedEffect(Unit) {
                  collectBgm(bgmFlow, activity)
              }
              // Returning to the menu restores the main BGM before switching to MODE_START, which
              // also ends the BGM collection above.
              GameScreen(
                  viewModel = activity.viewModel,
                  saveManager = activity.saveManager,
                  soundManager = activity.soundManager,
                  onBackToMenu = {
                      activity.soundManager.switchBGM("daily_rich")
                      activity.screenMode = MainActivity.MODE_START
                  }
              )
          }
          }
          }
}
