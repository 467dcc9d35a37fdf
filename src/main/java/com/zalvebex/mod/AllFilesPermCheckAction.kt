/*
 * Checks whether the app has all-files access and shows the result in a toast. Only on success
 * does it clear the shared flag; otherwise the flag stays unchanged.
 */
package com.zalvebex.mod

import android.content.Context
import android.os.Environment
import android.widget.Toast
import androidx.compose.runtime.MutableState

class AllFilesPermCheckAction(private val ctx: Context, private val needAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // An exception thrown by the check counts as not granted.
        val granted = try { Environment.isExternalStorageManager() } catch (_: Exception) { false }
        if (granted) { needAll.value = false; Toast.makeText(ctx, "已授权 ✓", Toast.LENGTH_SHORT).show() }
        else { Toast.makeText(ctx, "还没授权：设置里搜本 App →「所有文件访问」打开", Toast.LENGTH_LONG).show() }
    }
}
