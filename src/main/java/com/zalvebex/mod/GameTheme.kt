/*
 * Collects the UI's shared visual constants: colors whose leading hex byte is the alpha, corner
 * radii, text sizes, scrims and prebuilt Modifier chains. The Modifier helpers build new chains
 * from the color and radius values above, so changing Panel, Line, R2 or Sakura restyles every
 * panel and button that uses them.
 */
package com.zalvebex.mod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 界面设计常量：颜色、圆角、字号、背景渐变与常用 Modifier。
 */
object GameTheme {

    // ── 颜色 ─────────────────────────────────────────────
    // Base ladder
    val Ink          = Color(0xFF14101A) // page bg base
    val InkSoft      = Color(0xFF1E1826) // elevated bg
    // Surface ladder
    val Panel        = Color(0xF21C1622) // panel bg primary（95%）
    val PanelHi      = Color(0xFF2A2133) // panel raised
    // Accent — Sakura
    val Sakura       = Color(0xFFFF5C9E) // accent primary
    val SakuraSoft   = Color(0xFFFF8FB8) // accent secondary（同色系更浅）
    // Line ladder
    val Line         = Color(0x33FFFFFF) // border strong  20%
    val LineSoft     = Color(0x1AFFFFFF) // border soft    10%
    // Text ladder
    val TextHi       = Color(0xFFF6EFF5) // text primary
    val TextMid      = Color(0xCCFFFFFF) // text secondary 80%
    val TextLow      = Color(0x99FFFFFF) // text muted     60%
    // Semantic
    val Gold         = Color(0xFFFFC857)
    val Warn         = Color(0xFFFF7043)
    val Danger       = Color(0xFFE5533D)
    val Mint         = Color(0xFF6FE3C4)
    // ── 形状 ─────────────────────────────────────────────
    val R      = 14.dp   // 默认圆角（中）
    val R2     = 22.dp   // 大圆角
    /**
     * This is far above half of any button height, and a rounded shape shrinks oversized corners,
     * so a 46dp button gets 23dp semicircular ends.
     */
    val Pill   = 999.dp  // pill 全圆

    // ── 字号 sp ───────────────────────────────────────────
    val TTitle   = 20.sp   // 标题
    val TBody    = 17.sp   // 正文
    val TLabel   = 14.sp   // 控件 label / 按钮文
    val TMeta    = 12.sp   // 注释 / 小字

    // ── Modifier 预制 ─────────────────────────────────────
    /** Panel 容器：半透明底 + 1dp border，圆角 R2 */
    fun panel(alpha: Float = 0.95f): Modifier =
        Modifier.clip(RoundedCornerShape(R2))
            .background(Panel.copy(alpha = alpha))
            .border(1.dp, Line, RoundedCornerShape(R2))

    /** 主按钮：Sakura 横向渐变填充，全圆角 */
    fun primaryButton(h: Int = 46): Modifier =
        Modifier.height(h.dp).clip(RoundedCornerShape(Pill))
            .background(Brush.horizontalGradient(listOf(Sakura, Color(0xFFE84C8C))))
            .clickable { }

    /** 副按钮：浅色底 + 1dp border（与 primaryButton 同形状，配对用） */
    fun ghostButton(h: Int = 44): Modifier =
        Modifier.height(h.dp).clip(RoundedCornerShape(Pill))
            .background(Color(0x1AFFFFFF))
            .border(1.dp, Line, RoundedCornerShape(Pill))
            .clickable { }

    // ── 顶/底遮罩 ─────────────────────────────────────────
    val ScrimTop     = Color(0x33000000)  // 20% 黑
    // 底：透明 → 70% 黑
    val ScrimBottom  = Brush.verticalGradient(
        listOf(Color(0x00000000), Color(0xB3000000))
    )
}

/*
 * Shared Compose pieces for screens: a pill-shaped action button, a small non-clickable label chip
 * and a numbered choice row. All take their colours, corner radii and text sizes from GameTheme.
 * Each applies the caller's Modifier first, so outside sizing and placement come before the
 * component's own clip, background and padding. Clicks are passed straight to the given lambda,
 * and none of these components keeps any state.
 */
// ───────────── 按钮 / 标签条 ─────────────

@Composable
fun ActionPill(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    accent: Color = GameTheme.Sakura,
    height: Int = 46,
    fontSize: Int = 15
) {
    // The same shape feeds both clip and border, so the outline follows the clipped rounded
    // corners.
    val shape = RoundedCornerShape(GameTheme.Pill)
    // Clip comes before clickable so the press ripple stays inside the pill. Padding comes after
    // clickable, so the padded area also takes taps.
    Row(
        modifier = modifier
            .height(height.dp)
            .clip(shape)
            .then(
                when {
                    // The disabled case is checked first. A button with primary = true and enabled
                    // = false therefore gets this dim fill rather than the gradient.
                    !enabled -> Modifier.background(Color(0x14FFFFFF))
                    // The gradient runs from the full accent on the left to the same accent at
                    // 0.82 alpha on the right.
                    primary -> Modifier.background(
                        Brush.horizontalGradient(listOf(accent, accent.copy(alpha = 0.82f)))
                    )
                    else -> Modifier
                        .background(Color(0x1FFFFFFF))
                        .border(1.dp, accent.copy(alpha = 0.5f), shape)
                }
            )
            .clickable(enabled = enabled, onClick = { onClick() })
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text colour follows the same order as the fill: disabled, then primary, then
        // outlined.
        Text(
            text = text,
            color = when {
                !enabled -> GameTheme.TextLow
                primary -> Color.White
                else -> accent
            },
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * This chip is a label only: it has no click handler, and its default background is translucent
 * black.
 */
@Composable
fun InfoChip(
    text: String,
    modifier: Modifier = Modifier,
    accent: Color = GameTheme.TextMid,
    background: Color = Color(0x59000000)
) {
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(GameTheme.Pill))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = accent,
        fontSize = GameTheme.TMeta,
        fontWeight = FontWeight.SemiBold
    )
}

// ───────────── 选择卡 ─────────────

@Composable
fun ChoiceCard(
    index: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(GameTheme.R)
    // The first vertical padding sits before clip and clickable, so it leaves a 5dp gap above and
    // below the card that is neither painted nor tappable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(shape)
            .background(Color(0x14FFFFFF))
            .border(1.dp, GameTheme.LineSoft, shape)
            .clickable(onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A 24dp box with a 12dp corner radius makes a circular badge.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(GameTheme.Sakura.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center
        ) {
            // The index is zero-based and shown plus one, so index 0 displays as "1".
            Text(
                text = (index + 1).toString(),
                color = GameTheme.SakuraSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text the width left after the badge and spacer, so long text wraps
        // while the badge keeps its size.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = GameTheme.TextHi,
            fontSize = GameTheme.TBody,
            lineHeight = 24.sp
        )
    }
}

/** 输入框配色：深色面板上的浅色字，聚焦时 Sakura 描边 */
@Composable
fun gameFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = GameTheme.TextHi, unfocusedTextColor = GameTheme.TextHi,
    focusedBorderColor = GameTheme.Sakura, unfocusedBorderColor = GameTheme.Line,
    focusedLabelColor = GameTheme.SakuraSoft, unfocusedLabelColor = GameTheme.TextLow,
    cursorColor = GameTheme.Sakura
)
