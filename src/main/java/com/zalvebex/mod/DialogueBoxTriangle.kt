/*
 * Fills a downward-pointing triangle in GameTheme.Sakura across the whole draw area.
 */
package com.zalvebex.mod

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// 游戏屏对话框 ▼ 下三角形
val DialogueBoxTriangle: DrawScope.() -> Unit = {
    val path = Path().apply {
        // Apex sits at bottom center: a 20×10 area tips at (10, 10).
        moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2f, size.height); close()
    }
    drawPath(path = path, color = GameTheme.Sakura)
}
