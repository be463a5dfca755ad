package com.zennorex.home_ui.pitch

// Default action used until a real "open hardware" handler is provided.
internal object OpenHardwareNoOp : () -> Unit {
    /**
     * Ignores the call and returns Unit.
     */
    override fun invoke() = Unit
}
