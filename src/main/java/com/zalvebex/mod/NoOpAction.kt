/*
 * Callback object that does nothing, for slots that need a () -> Unit.
 */
package com.zalvebex.mod

/** 占位 no-op */
private object NoOpAction : () -> Unit { override fun invoke() {} }
