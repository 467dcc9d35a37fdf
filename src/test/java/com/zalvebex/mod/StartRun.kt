/*
 * The start, as tools/start.sh runs it (not part of the test suite): MainActivity against the
 * stand-in server at -Dstandin.url, up to the start menu; prints the texts on screen and writes a
 * screenshot drawn from the window.
 */
package com.zalvebex.mod

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes View.draw produce real pixels; the qualifiers give a 360x760 dp
 * screen at xhdpi, two pixels per dp, so 720x1520 pixels.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartRun {
    @get:Rule(order = 0) val setup = object : ExternalResource() {
        override fun before() {
            TestEnv.grantAllFiles(true)
            TestEnv.ctx.getSharedPreferences("zalvebex_net", Context.MODE_PRIVATE).edit()
                .putString("lan_ip", System.getProperty("standin.url", "http://127.0.0.1:8080")).commit()
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Start-up counts as done once 新游戏 shows, within 20 s.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("新游戏")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        // Each root, such as a dialog's own window, becomes one SCREEN line.
        for (root in rule.onAllNodes(isRoot()).fetchSemanticsNodes()) {
            val texts = mutableListOf<String>()
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                // Depth-first: texts as they are, content descriptions in brackets.
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                n.children.forEach(::walk)
            }
            walk(root)
            println("SCREEN " + texts.joinToString(" | "))
        }
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so it covers the whole window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        out.parentFile!!.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SHOT $out ${bitmap.width}x${bitmap.height}")
    }
}
