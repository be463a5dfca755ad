package com.zennorex.home_ui.pitch

/**
 * Empty no-argument callback, for handlers that must take no action.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
