/*
 * A callback that, when invoked, opens the URL held in gUpdUrl at that moment with an ACTION_VIEW
 * Intent.
 */
package com.zalvebex.mod

import android.content.Context
import androidx.compose.runtime.MutableState

class OpenUrlAction(private val ctx: Context, private val gUpdUrl: MutableState<String>) : () -> Unit {
        override fun invoke() {
                ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(gUpdUrl.value)))
        }
}
