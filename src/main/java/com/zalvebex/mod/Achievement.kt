/*
 * Holds one achievement's id, display text and optional story node link.
 */
package com.zalvebex.mod

data class Achievement(
    val id: String,
    val title: String,
    val description: String,
    val triggerNodeId: String? = null
)
