/*
 * A callback that reads url2's current value on each call and starts an ACTION_VIEW Intent for
 * that address.
 */
package com.zalvebex.mod

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

class OpenUrl2Action(private val ctx: Context, private val url2: MutableState<String>) : () -> Unit {
        override fun invoke() {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url2.value)))
        }
}
