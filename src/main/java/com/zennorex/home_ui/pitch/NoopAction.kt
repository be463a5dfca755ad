package com.zennorex.home_ui.pitch

/**
 * Another do-nothing zero-argument callback, the same in effect as EmptyAction.
 */
private object NoopAction : () -> Unit {
    override fun invoke() = Unit
}
