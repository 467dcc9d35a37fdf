/*
 * The play screen. It draws the view model's GameState: the current picture (or video) full
 * screen, a node/sentence chip at the top left, the typed sentence in a dialogue box, the choice
 * cards when shown, and a bottom bar for saving, auto mode and skip mode. A tap anywhere goes to
 * the view model. Each new node is saved on entry, and a newly unlocked achievement plays its
 * sound and shows its title. An active mini-game (HTML code or a built-in one) takes the whole
 * screen until it reports its result. System back must be pressed twice within 2 s to leave.
 */
package com.zalvebex.mod

import android.content.Context
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * GameScreen collects the view model's state flow, so each new GameState recomposes the screen.
 * saveToastVisible and backArmed are kept as MutableState objects instead of delegated vars
 * because they are passed to suspend helpers that clear them later.
 */
@Composable
fun GameScreen(viewModel: GameViewModel, saveManager: SaveManager, soundManager: SoundManager, onBackToMenu: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    val saveToastVisible = remember { mutableStateOf(false) }
    val backArmed = remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var showHelp by remember { mutableStateOf(false) }
    // Achievements already held when the screen opened are not announced again.
    var knownAchievements by remember { mutableStateOf(state.unlockedAchievements) }
    // When achievementTitle is not null, the gold chip shows at the top. The achievement effect
    // below sets it back to null 2500 ms later.
    var achievementTitle by remember { mutableStateOf<String?>(null) }

    // saveNow takes the view model's save snapshot, writes its node id, line and achievements
    // through SaveManager, and shows the toast. Hiding the toast is left to each caller: the
    // auto-save effect waits inline, and the 保存 button launches its own timer.
    val saveNow = {
        val d = viewModel.getSaveData()
        saveManager.saveProgress(d.nodeId, d.currentLine, d.unlockedAchievements)
        saveToastVisible.value = true
    }

    // 系统返回键：第一次只提示，2 秒内再按一次回菜单
    BackHandler {
        // The first press only sets the flag, and a second press while the flag is set leaves the
        // screen. resetBackArmed runs in its own coroutine, so the handler returns at once.
        if (backArmed.value) {
            onBackToMenu()
        } else {
            backArmed.value = true
            scope.launch { resetBackArmed(backArmed) }
        }
    }

    // 进新节点自动存档（缺节点提示时 nodeId 为空，不存）
    LaunchedEffect(state.currentNodeId) {
        // This effect is keyed on the node id, so it runs when the screen first opens and again on
        // each node change. If the node changes within 1500 ms, the running effect is cancelled
        // before its hide. The restarted effect saves again, raises the toast again, and its own
        // delay hides it.
        if (state.currentNodeId.isNotEmpty()) {
            saveNow()
            hideAutoSaveToast(saveToastVisible)
        }
    }

    // 新解锁的成就：音效 + 标题提示一会儿（和新节点同一次变化，随上面的自动存档写入）
    LaunchedEffect(state.unlockedAchievements) {
        // Set difference gives what is new since the last run. For example, known {a} and current
        // {a, b} give fresh {b}. On the first run both sets are equal, so nothing plays. The known
        // set is updated before the delay, so ids already announced are never announced twice.
        val fresh = state.unlockedAchievements - knownAchievements
        knownAchievements = state.unlockedAchievements
        if (fresh.isNotEmpty()) {
            soundManager.playAchievement()
            // Only the first configured achievement found in fresh gets its title shown, even if
            // several unlocked in the same change.
            achievementTitle = AchievementConfig.achievements.firstOrNull { it.id in fresh }?.title
            delay(2500)
            achievementTitle = null
        }
    }

    // An HTML code game takes priority over a built-in mini-game, and either one replaces the
    // whole scene. Both report through onMiniGameResult. The settings dialog sits outside this if,
    // so it can open over any branch.
    val code = state.activeGameCode
    val miniGame = state.activeMiniGame
    if (code != null) {
        CodeGameScreen(code, onResult = viewModel::onMiniGameResult)
    } else if (miniGame != null) {
        MiniGameScreen(miniGame, onResult = viewModel::onMiniGameResult, onSkip = viewModel::onMiniGameSkip)
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(GameTheme.Ink)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // indication is null, so a tap shows no ripple. The view model handles the tap
                    // first, then the click sound plays.
                    viewModel.onScreenClick()
                    soundManager.playClick()
                }
        ) {
            ScenePicture(state.currentImagePath)

            // 左上角：节点 · 第几句/共几句
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The node is looked up by id on every recomposition. If no node is found, for
                // example with an empty id, the chip is left out. Sentence index 0 of a 5-sentence
                // node reads "id · 1/5".
                val node = StoryDatabase.get(state.currentNodeId)
                if (node != null) {
                    InfoChip("${node.id} · ${state.currentSentenceIndex + 1}/${node.sentences.size}")
                }
                // This weighted empty box takes the free width and pushes the two pills to the
                // right edge.
                Box(Modifier.weight(1f))
                ActionPill("⚙", { showSettings = true },
                    Modifier.semantics { contentDescription = "设置" }, height = 34, fontSize = 14)
                ActionPill("❓", { showHelp = true }, height = 34, fontSize = 14)
            }

            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    // 视频时让出右下角的 ⏸/▶ 按钮
                    .padding(bottom = if (isVideoPath(state.currentImagePath)) 54.dp else 0.dp)
                    .background(GameTheme.ScrimBottom)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 选项：最多占半屏高，多了可滚动
                if (state.showChoices) {
                    val half = LocalConfiguration.current.screenHeightDp.DialogueBoxHalf()
                    Column(Modifier.heightIn(max = half.dp).verticalScroll(rememberScrollState())) {
                        // Each card plays the choice sound, then builds the handler from
                        // DialogueBoxChoiceClick and calls it right away with that choice.
                        state.choices.forEachIndexed { i, choice ->
                            ChoiceCard(i, choice.text, onClick = {
                                soundManager.playChoice()
                                DialogueBoxChoiceClick(viewModel::onChoiceSelected, choice)()
                            })
                        }
                    }
                }

                // 对话框：逐字显示，打完字右下角出 ▼
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(GameTheme.panel(0.9f))
                        .heightIn(min = 96.dp)
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                ) {
                    Text(
                        text = state.visibleText,
                        color = GameTheme.TextHi,
                        fontSize = GameTheme.TBody,
                        lineHeight = 26.sp
                    )
                    // The ▼ triangle appears only once isTyping is false, that is, after the full
                    // sentence has been typed.
                    if (!state.isTyping) {
                        Canvas(Modifier.align(Alignment.BottomEnd).size(14.dp, 8.dp), onDraw = DialogueBoxTriangle)
                    }
                }

                // 底栏：保存 / 自动 / 跳过（空白处不算点屏幕）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = GameScreenNoOp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    ActionPill("保存", {
                        // 缺节点提示时不存，免得盖掉上一个存档
                        if (state.currentNodeId.isNotEmpty()) {
                            saveNow()
                            // The manual hide runs in the screen's scope, not in an effect, so a
                            // node change does not cancel it. Two quick saves start two timers,
                            // and the first one to finish hides the toast.
                            scope.launch { hideManualSaveToast(saveToastVisible) }
                        }
                    }, Modifier.weight(1f), height = 40, fontSize = 14)
                    // primary highlights the pill while its mode is on. The toggles themselves
                    // live in the view model.
                    ActionPill("自动", { viewModel.toggleAutoMode() }, Modifier.weight(1f),
                        primary = state.isAutoMode, height = 40, fontSize = 14)
                    ActionPill("跳过", { viewModel.toggleSkipMode() }, Modifier.weight(1f),
                        primary = state.isSkipMode, height = 40, fontSize = 14)
                }
            }

            // 顶部中间的提示：存档 / 成就 / 返回键
            Column(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 56.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The chips stack top to bottom as save, achievement, then back prompt, and any
                // number of them can show at once.
                if (saveToastVisible.value) InfoChip("已保存", accent = GameTheme.Mint)
                achievementTitle?.let { InfoChip("🏆 成就解锁：$it", accent = GameTheme.Gold) }
                if (backArmed.value) InfoChip("再按一次返回菜单", accent = GameTheme.TextHi)
            }

            // The help dialog is placed inside the scene Box, so it covers only this branch.
            if (showHelp) GameHelpDialog(onDismiss = { showHelp = false })
        }
    }
    if (showSettings) SettingsDialog(onDismiss = { showSettings = false })
}

/** 全屏背景：视频、图片，读不到图时显示「⚠ 图片缺失」和路径；空路径只留深色底。 */
@Composable
private fun ScenePicture(path: String) {
    // With a blank path nothing is drawn, so the Ink background of the parent Box shows.
    if (path.isBlank()) return
    if (isVideoPath(path)) {
        VideoBackground(path, Modifier.fillMaxSize())
        return
    }
    val context = LocalContext.current
    // Keyed on path, so the image is decoded once per path and not on each recomposition. A failed
    // load (null) is also kept until the path changes.
    val bitmap = remember(path) { loadSceneBitmap(context, path) }
    if (bitmap != null) {
        Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    } else {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("⚠ 图片缺失", color = GameTheme.Gold, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(path, color = GameTheme.TextLow, fontSize = GameTheme.TMeta)
        }
    }
}

/** 先按 asset 读（images/…），读不到再按文件读（绝对路径 / editor:// / 共享 storydata 目录）。 */
private fun loadSceneBitmap(context: Context, path: String): ImageBitmap? = try {
    // Any exception from the asset lookup turns into null. The elvis operator then tries
    // resolveFile, which also covers a stream that decodes to null. If resolveFile gives null, bmp
    // stays null.
    val bmp = try {
        context.assets.open(path).use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) { null }
        ?: resolveFile(context, path)?.let { BitmapFactory.decodeFile(it.absolutePath) }
    // The outer try turns exceptions from file resolution or decoding into null, so the "missing
    // picture" notice is shown instead.
    bmp?.asImageBitmap()
} catch (e: Exception) { null }
