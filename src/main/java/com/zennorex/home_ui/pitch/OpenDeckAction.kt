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

internal class DiscoverOpenAction(
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val selectedId: MutableState<String>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val openId: MutableState<String?>,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        // Positional call: the arguments must stay in openDeck's parameter order, with the tapped
        // deck passed last.
        pitchSwipeAppOpen(
            receivedStore,
            contactsStore,
            selectedId,
            receipts,
            contacts,
            openId,
            deck
        )
    }
}
