/*
 * Handler that does nothing, for callers that need a callback but no action.
 */
package com.zalvebex.mod

object StartScreenNoOp : () -> Unit {
    override fun invoke() {
    }
}
