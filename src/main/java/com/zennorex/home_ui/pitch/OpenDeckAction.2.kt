package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class OpenDeckAction(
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
        openDeck(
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
