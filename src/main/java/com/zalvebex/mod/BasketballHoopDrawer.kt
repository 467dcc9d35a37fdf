/*
 * Draws a fixed basketball hoop on a Compose canvas as two rings: a thin red circle and a wider
 * green ring. Both rings are centered horizontally and one fifth of the way down the canvas.
 */
package com.zalvebex.mod

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

object BasketballHoopDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // 绘制篮筐
        val w = canvas.size.width
        val h = canvas.size.height
        // Only the center scales with the canvas, and the ring sizes stay fixed, so on a 1000x2000
        // canvas the center is (500, 400).
        val hoopX = w * 0.5f
        val hoopY = h * 0.2f
        canvas.drawCircle(
            color = Color.Red,
            radius = 40f,
            center = Offset(hoopX, hoopY),
            style = Stroke(width = 8f)
        )
        // The full 360-degree sweep closes the arc into a ring of radius 60 around the red
        // circle's center.
        canvas.drawArc(
            color = Color(0xAA00FF00),
            startAngle = -90f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = Offset(hoopX - 60f, hoopY - 60f),
            size = Size(120f, 120f),
            style = Stroke(width = 16f)
        )
    }
}
