package com.zalvebex.mod

/** 占位 no-op */
object NoOpAction : () -> Unit { override fun invoke() {} }
