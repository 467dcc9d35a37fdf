/*
 * A callback that does nothing, for places that require an action.
 */
package com.zalvebex.mod

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
