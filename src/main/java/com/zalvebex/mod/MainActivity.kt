/*
 * Hosts the app's single Compose screen: onCreate makes the window draw edge to edge with system
 * bars hidden, builds the save and sound managers, initialises FontPrefs, EditorData and
 * ZalvebexNet, reads the launch extras, and then sets the themed content. MainContent receives the
 * activity itself, so everything it reads from here has to be set before setContent runs.
 * onDestroy releases the sound manager created in onCreate.
 */
package com.zalvebex.mod

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {

    /**
     * Both lateinit managers are assigned in onCreate before setContent, so reading either one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var soundManager: SoundManager
    lateinit var saveManager: SaveManager
    val viewModel: GameViewModel by viewModels()
    /**
     * Becomes true only when the launch Intent carries the extra "nopass" with the exact value
     * "1"; a missing or different value leaves it false.
     */
    var debugNoPass: Boolean = false
    // 启动目标屏：0 为默认，3 为管理页（Intent extra "screen" = "manager"）
    var screenMode by mutableStateOf(MODE_START)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 全面屏状态栏铺满
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The bars are hidden through the decor view's insets controller, so the layout under them
        // stays full screen.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // After a swipe from the edge, hidden bars show only transiently and then hide again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        saveManager = SaveManager(this)
        soundManager = SoundManager(this)

        FontPrefs.init(this)
        EditorData.loadAndApply(this)
        ZalvebexNet.init(this)

        debugNoPass = intent?.getStringExtra("nopass") == "1"

        // screen=manager 时直接打开管理页
        if (intent?.getStringExtra("screen") == "manager") {
            // Because this is Compose state assigned before setContent, the first composition
            // already sees mode 3.
            screenMode = MODE_MANAGER
        }

        setContent {
            StoragePermGate()
            // Keyed on Unit, the effect runs once when the content first enters composition, not
            // on each recomposition.
            LaunchedEffect(Unit) {
                EditorData.autoLoadOnStart(applicationContext)
            }
            val uiFont = rememberAppFont()
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = Color(0xFFE98CA8),
                    secondary = Color(0xFFFFB6C1),
                    background = Color(0xFFFFF0F5),
                    surface = Color.White,
                ),
                typography = Typography(
                    bodyLarge = TextStyle(fontFamily = uiFont),
                    bodyMedium = TextStyle(fontFamily = uiFont),
                    bodySmall = TextStyle(fontFamily = uiFont),
                    titleLarge = TextStyle(fontFamily = uiFont),
                    titleMedium = TextStyle(fontFamily = uiFont),
                    labelLarge = TextStyle(fontFamily = uiFont),
                ),
            ) {
                MainContent(this@MainActivity)
            }
        }
    }

    companion object {
        const val MODE_START = 0
        const val MODE_PLAY = 1
        const val MODE_MANAGER = 3
    }

    /** 剧本管理页「试玩」：用当前载入的剧本开新局 */
    fun startEditorPlay() {
        viewModel.startNewGame()
        soundManager.playBGM()
        screenMode = MODE_PLAY
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sound manager is released after super.onDestroy, matching its creation in onCreate.
        soundManager.release()
    }
}
