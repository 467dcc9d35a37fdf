/*
 * Draws three horizontal lines in the theme's text color at a quarter, a half and three quarters
 * of the height.
 */
package com.zalvebex.mod

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

object DividerLinesDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            val w = canvas.size.width; val h = canvas.size.height
            val ys = listOf(h * 0.24f, h * 0.50f, h * 0.76f)
            // Each line spans 0.12 to 0.88 of the width, the middle 76 percent, with rounded ends
            // and a 1.8 dp stroke converted through the density.
            ys.forEach { canvas.drawLine(GameTheme.TextHi, Offset(w * 0.12f, it), Offset(w * 0.88f, it), 1.8.dp.toPx(), cap = StrokeCap.Round) }
        }
    }
}
