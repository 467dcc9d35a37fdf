/*
 * Draws a sun-like outline icon in one color: an outer ring, eight rays and a small inner ring,
 * all centered on the canvas. Positions scale with the canvas, but every radius is a fraction of
 * the width only, so the rings stay circular on a non-square canvas.
 */
package com.zalvebex.mod

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

object SunIconDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val w = canvas.size.width
        val h = canvas.size.height
        val c = Color(0xFFE8DCE6)
        // Converts 2 dp to pixels through the canvas density; the rays use 1.3 times this width.
        val stroke = with(canvas) { 2.dp.toPx() }
        canvas.drawCircle(c, w * 0.28f, Offset(w * 0.5f, h * 0.5f), style = Stroke(stroke))
        for (i in 0 until 8) {
            // One ray every 45 degrees; with a 100 px width each ray runs from 28 px to 42 px from
            // the center, starting on the outer ring.
            val a = Math.toRadians((i * 45).toDouble())
            val r1 = w * 0.28f; val r2 = w * 0.42f
            val cx = w * 0.5f; val cy = h * 0.5f
            canvas.drawLine(c,
                Offset(cx + (r1 * cos(a)).toFloat(), cy + (r1 * sin(a)).toFloat()),
                Offset(cx + (r2 * cos(a)).toFloat(), cy + (r2 * sin(a)).toFloat()),
                stroke * 1.3f, StrokeCap.Round)
        }
        canvas.drawCircle(c, w * 0.1f, Offset(w * 0.5f, h * 0.5f), style = Stroke(stroke))
    }
}
