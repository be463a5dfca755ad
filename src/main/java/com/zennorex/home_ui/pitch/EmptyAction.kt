package com.zennorex.home_ui.pitch

/**
 * A zero-argument callback that does nothing, for slots that require a lambda.
 */
private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
