/*
 * A callback that, when invoked, opens the URL held in gUpdUrl at that moment with an ACTION_VIEW
 * Intent.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

class OpenUrlAction(private val ctx: Context, private val gUpdUrl: MutableState<String>) : () -> Unit {
        override fun invoke() {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(gUpdUrl.value)))
        }
}
