package com.zennorex.home_ui.pitch

/**
 * Second callback with an empty body; invoking it changes no state.
 */
internal object NoOpAltAction : () -> Unit {
    override fun invoke() {
    }
}
