/*
 * Gives composables the font family for the current font selection, loaded through FontPrefs.
 */
package com.zalvebex.mod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily

/** 按当前所选字体记住对应的 FontFamily，上下文或选择变化时重新加载。 */
@Composable
fun rememberAppFont(): FontFamily? {
    val ctx = LocalContext.current
    val sel = FontPrefs.selected.value
    // load reruns only when either key changes.
    return remember(ctx, sel) { FontPrefs.load(ctx, sel) }
}
