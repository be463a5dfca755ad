package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenDeckAction(
    private val openDeck: DemoPitchDeck,
    private val selectedIdState: MutableState<String>,
    private val openIdState: MutableState<String?>,
    private val transferModeState: MutableState<PitchNfcController.Mode>,
    private val myPitches: MyPitchStore,
    private val pageState: MutableState<String>,
    private val beamActiveState: MutableState<Boolean>
) : () -> Unit {
    /**
     * The selected id is set first because goBeam receives selectedIdState. The open deck is
     * closed, and the mode is forced to SEND. preferMine is false, so this deck stays selected.
     */
    override fun invoke() {
        setSelectedId(selectedIdState, openDeck.id)
        setOpenId(openIdState, null)
        setTransferMode(transferModeState, PitchNfcController.Mode.SEND)
        pitchSwipeAppGoBeam(
            myPitches = myPitches,
            selectedIdState = selectedIdState,
            pageState = pageState,
            beamActiveState = beamActiveState,
            preferMine = false
        )
    }
}
