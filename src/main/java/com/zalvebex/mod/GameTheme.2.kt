/*
 * Shared Compose pieces for screens: a pill-shaped action button, a small non-clickable label chip
 * and a numbered choice row. All take their colours, corner radii and text sizes from GameTheme.
 * Each applies the caller's Modifier first, so outside sizing and placement come before the
 * component's own clip, background and padding. Clicks are passed straight to the given lambda,
 * and none of these components keeps any state.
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

// ───────────── 按钮 / 标签条 ─────────────

@Composable
fun ActionPill(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    accent: Color = GameTheme.sakura,
    height: Int = 46,
    fontSize: Int = 15
) {
    // The same shape feeds both clip and border, so the outline follows the clipped rounded
    // corners.
    val shape = RoundedCornerShape(GameTheme.pill)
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
                !enabled -> GameTheme.textLow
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
    accent: Color = GameTheme.textMid,
    background: Color = Color(0x59000000)
) {
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(GameTheme.pill))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = accent,
        fontSize = GameTheme.tMeta,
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
    val shape = RoundedCornerShape(GameTheme.r)
    // The first vertical padding sits before clip and clickable, so it leaves a 5dp gap above and
    // below the card that is neither painted nor tappable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(shape)
            .background(Color(0x14FFFFFF))
            .border(1.dp, GameTheme.lineSoft, shape)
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
                .background(GameTheme.sakura.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center
        ) {
            // The index is zero-based and shown plus one, so index 0 displays as "1".
            Text(
                text = (index + 1).toString(),
                color = GameTheme.sakuraSoft,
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
            color = GameTheme.textHi,
            fontSize = GameTheme.tBody,
            lineHeight = 24.sp
        )
    }
}
