/*
 * Prepares a beam send of the user's own pitch by selecting the own deck and setting the NFC
 * transfer mode to SEND before moving to beam.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppSendBeamAction(
    private val ownDeck: DemoPitchDeck,
    private val selectedIdState: MutableState<String>,
    private val transferModeState: MutableState<PitchNfcController.Mode>,
    private val myPitches: MyPitchStore,
    private val pageState: MutableState<String>,
    private val beamActiveState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedIdState.value = ownDeck.id
        transferModeState.value = PitchNfcController.Mode.SEND
        // Selection and mode are written first, so pitchSwipeAppGoBeam already sees the own deck's
        // id in selectedIdState.
        pitchSwipeAppGoBeam(myPitches, selectedIdState, pageState, beamActiveState)
    }
}
