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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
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
