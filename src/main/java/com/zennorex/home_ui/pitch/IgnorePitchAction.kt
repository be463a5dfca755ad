package com.zennorex.home_ui.pitch

/**
 * Accepts a DemoPitchDeck and discards it, a do-nothing pitch callback.
 */
private object IgnorePitchAction : (DemoPitchDeck) -> Unit {
    override fun invoke(pitch: DemoPitchDeck) = Unit
}
