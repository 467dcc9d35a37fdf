/*
 * A reusable () -> Unit callback whose invoke does nothing.
 */
package com.zalvebex.mod

object NoOpAction2 : () -> Unit { override fun invoke() {} }
