/*
 * Draws an outline icon in one fixed color from arcs and lines placed at fractions of the canvas
 * size: the lower half of an oval with a line across it, a small arc on each side, a stem and a
 * thicker rounded base. The oval's box spans 0.15 to 0.57 of the height, so its center is at 0.36.
 * The cross line is drawn at that height, closing the half oval, and the stem starts at its bottom
 * edge.
 */
package com.zalvebex.mod

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

object ArcIconDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val w = canvas.size.width
        val h = canvas.size.height
        val c = Color(0xFFE8A93A)
        // Converts 2 dp to pixels through the canvas density; the base line uses 1.5 times this
        // width.
        val stroke = with(canvas) { 2.dp.toPx() }
        // Lower half of an oval
        canvas.drawArc(c, 0f, 180f, false, Offset(w * 0.15f, h * 0.15f), Size(w * 0.7f, h * 0.42f), style = Stroke(width = stroke))
        // Horizontal line across the oval
        canvas.drawLine(c, Offset(w * 0.15f, h * 0.36f), Offset(w * 0.85f, h * 0.36f), stroke)
        // Side arcs
        canvas.drawArc(c, 130f, 80f, false, Offset(w * 0.02f, h * 0.18f), Size(w * 0.2f, h * 0.24f), style = Stroke(width = stroke))
        // Sweeps 80 degrees from 310 through 0 to 30 on the right oval, while the left arc covers
        // 130 to 210; Compose measures these angles clockwise from the positive x axis.
        canvas.drawArc(c, 310f, 80f, false, Offset(w * 0.78f, h * 0.18f), Size(w * 0.2f, h * 0.24f), style = Stroke(width = stroke))
        // Vertical stem
        canvas.drawLine(c, Offset(w * 0.5f, h * 0.57f), Offset(w * 0.5f, h * 0.72f), stroke)
        // Base line
        canvas.drawLine(c, Offset(w * 0.3f, h * 0.82f), Offset(w * 0.7f, h * 0.82f), stroke * 1.5f, StrokeCap.Round)
    }
}
