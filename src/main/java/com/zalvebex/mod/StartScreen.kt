/*
 * The start menu: the title, continue (only with a save), new game, quick play and achievements in
 * the middle, the story manager at the bottom right, and help, feedback and settings at the top
 * right. Help, feedback and settings are dialogs held here; the other buttons call the caller.
 */
package com.zalvebex.mod

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * hasSave decides whether 继续游戏 appears and which button is primary. Every other callback is passed
 * straight to its button.
 */
@Composable
fun StartScreen(hasSave: Boolean, onQuickPlay: () -> Unit, onNewGame: () -> Unit, onAchievements: () -> Unit, onEditor: () -> Unit, onContinue: () -> Unit) {
    val ctx = LocalContext.current
    val showSettings = remember { mutableStateOf(false) }
    val showHelp = remember { mutableStateOf(false) }
    val showFb = remember { mutableStateOf(false) }
    // fbText is remembered at screen level, outside the dialog, so it lives longer than the
    // dialog's own composition.
    val fbText = remember { mutableStateOf("") }

    // The vertical gradient runs from InkSoft at the top to Ink at the bottom, behind every
    // element of the menu.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(GameTheme.InkSoft, GameTheme.Ink)))) {
        // ── 右上：帮助 / 反馈 / 设置 ──
        Row(
            Modifier.align(Alignment.TopEnd).padding(top = 28.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RoundIcon({ showHelp.value = true }) { Text("❓", fontSize = 18.sp) }
            // height 40 matches the 40 dp RoundIcon buttons beside it.
            IconPill("反馈", DividerLinesDrawer, { showFb.value = true }, height = 40)
            RoundIcon({ showSettings.value = true }, Modifier.semantics { contentDescription = "设置" }) {
                Canvas(Modifier.size(26.dp), onDraw = SunIconDrawer)
            }
        }

        // ── 中间：标题 + 主按钮 ──
        Column(
            Modifier.align(Alignment.Center).width(260.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Zalvebex", color = GameTheme.TextHi, fontSize = 34.sp, fontWeight = FontWeight.Bold)
            Text("校园恋爱 · 分支剧情", color = GameTheme.SakuraSoft, fontSize = GameTheme.TLabel)
            Spacer(Modifier.height(18.dp))
            // New game is primary only without a save, so exactly one middle button is
            // highlighted.
            if (hasSave) ActionPill("继续游戏", onContinue, Modifier.fillMaxWidth(), primary = true)
            ActionPill("新游戏", onNewGame, Modifier.fillMaxWidth(), primary = !hasSave)
            ActionPill("快速游玩", onQuickPlay, Modifier.fillMaxWidth())
            IconPill("成就", ArcIconDrawer, onAchievements, Modifier.fillMaxWidth(), accent = GameTheme.Gold)
        }

        // ── 右下：剧情（剧本管理）──
        IconPill("剧情", NodeNetworkDrawer, onEditor, Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 24.dp))

        // 说明书盖在整个开始界面上
        if (showHelp.value) GameHelpDialog(onDismiss = { showHelp.value = false })
    }

    // The settings dialog is placed outside the Box, while the help dialog is placed inside it.
    if (showSettings.value) SettingsDialog(onDismiss = { showSettings.value = false })

    // 反馈：点外面不关，只有「取消」和发送成功会关
    if (showFb.value) {
        // The no-op dismiss also ignores the back key, not just taps outside.
        Dialog(onDismissRequest = StartScreenNoOp) {
            Column(GameTheme.panel().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("意见反馈", color = GameTheme.TextHi, fontSize = GameTheme.TTitle, fontWeight = FontWeight.Bold)
                Text("遇到的问题、想说的话，直接发给群主（最多 300 字）", color = GameTheme.TextMid, fontSize = GameTheme.TMeta)
                OutlinedTextField(
                    value = fbText.value,
                    onValueChange = FbTextInputHandler(fbText),
                    modifier = Modifier.fillMaxWidth().height(140.dp),
                    placeholder = { Text("写点什么…", color = GameTheme.TextLow) },
                    colors = gameFieldColors()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    ActionPill("取消", StartScreenHideFeedback(showFb))
                    // The send handler gets the text, the context and the dialog flag.
                    ActionPill("发送", StartScreenFeedbackSend(fbText, ctx, showFb), primary = true)
                }
            }
        }
    }
}

/** 圆形小按钮（帮助 / 设置） */
@Composable
private fun RoundIcon(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // clip comes before background, border and clickable, so the fill, the outline and the touch
    // ripple all follow the pill shape of the 40 dp square.
    Box(
        modifier
            .size(40.dp)
            .clip(RoundedCornerShape(GameTheme.Pill))
            .background(Color(0x1FFFFFFF))
            .border(1.dp, GameTheme.Line, RoundedCornerShape(GameTheme.Pill))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { content() }
}

/** 带画出来的小图标的 pill 按钮，外观同 ActionPill 的描边款 */
@Composable
private fun IconPill(
    text: String,
    icon: (DrawScope) -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = GameTheme.Sakura,
    height: Int = 46,
) {
    // The modifier order is clip, background, border, clickable, then padding. Because padding
    // comes last, the whole pill, padding included, takes taps. Height defaults to 46, and the top
    // bar passes 40.
    val shape = RoundedCornerShape(GameTheme.Pill)
    Row(
        modifier
            .height(height.dp)
            .clip(shape)
            .background(Color(0x1FFFFFFF))
            .border(1.dp, accent.copy(alpha = 0.5f), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon lambda draws inside a fixed 22 dp canvas, whatever the pill's height.
        Canvas(Modifier.size(22.dp), onDraw = icon)
        Spacer(Modifier.width(8.dp))
        Text(text, color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
