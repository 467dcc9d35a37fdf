/*
 * Callback object that does nothing, for slots that need a () -> Unit.
 */
package com.zalvebex.mod

private object NoOpAction : () -> Unit { override fun invoke() {} }
