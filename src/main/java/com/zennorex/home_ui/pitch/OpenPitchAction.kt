/*
 * Opens a pitch through the supplied callback after clearing any open explanation.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class OpenPitchAction(
    private val onOpenPitch: (DemoPitchDeck) -> Unit,
    private val pitch: DemoPitchDeck,
    private val explanationFor: MutableState<DemoPitchDeck?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so explanationFor is already null when the callback runs.
        explanationFor.value = null
        onOpenPitch(pitch)
    }
}
