/*
 * Opens the system screen for granting all-files access. It first tries the screen for this app's
 * own package and falls back to the general list when that start throws.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.Intent
import android.net.Uri

class OpenAllFilesSettingsAction(private val ctx: Context) : () -> Unit {
    override fun invoke() {
        try {
            // NEW_TASK is added so the activity can be started from a context that is not an
            // activity.
            ctx.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
            // If the fallback also fails, the exception is swallowed and nothing opens.
            try { ctx.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) {}
        }
    }
}
