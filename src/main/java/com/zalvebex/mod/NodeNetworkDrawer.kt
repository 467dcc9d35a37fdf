/*
 * Draws a small branching diagram: a top node joined to two middle nodes, each with a line
 * dropping toward the bottom. All lines are drawn first so that the filled boxes drawn afterwards
 * cover the line ends. Positions are fractions of the canvas, while the box size and line width
 * are fixed in dp and so do not scale with it.
 */
package com.zalvebex.mod

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

object NodeNetworkDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            val w = canvas.size.width
            val h = canvas.size.height
            val lineColor = GameTheme.SakuraSoft
            fun drawNode(cx: Float, cy: Float) {
                // The box is 10 by 7 dp, and subtracting half of each centers it on the point; at
                // density 2.5 it is 25 by 17.5 px, starting 12.5 px left of and 8.75 px above the
                // point.
                val nw = 10.dp.toPx(); val nh = 7.dp.toPx()
                // Draw as a simple rounded box centered on the node
                canvas.drawRoundRect(lineColor, Offset(cx - nw/2, cy - nh/2), Size(nw, nh), CornerRadius(2.dp.toPx()))
            }
            // Lines first, then nodes on top
            canvas.drawLine(lineColor, Offset(w*0.5f, h*0.18f), Offset(w*0.28f, h*0.5f), 1.6f.dp.toPx())
            canvas.drawLine(lineColor, Offset(w*0.5f, h*0.18f), Offset(w*0.72f, h*0.5f), 1.6f.dp.toPx())
            // The two vertical lines end at 0.82 of the height, where no node is drawn.
            canvas.drawLine(lineColor, Offset(w*0.28f, h*0.5f), Offset(w*0.28f, h*0.82f), 1.6f.dp.toPx())
            canvas.drawLine(lineColor, Offset(w*0.72f, h*0.5f), Offset(w*0.72f, h*0.82f), 1.6f.dp.toPx())
            drawNode(w*0.5f, h*0.18f)
            drawNode(w*0.28f, h*0.5f)
            drawNode(w*0.72f, h*0.5f)
        }
    }
}
