/*
 * Adapts pitchSwipeAppRestore to a one-argument callback over a deck. It holds the received-deck
 * manager, both stores and the receipts, contacts and selection states that the function receives.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppRestoreLambda(
    private val receivedManager: ReceivedDeckManager,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val selectedId: MutableState<String>
) : (DemoPitchDeck) -> Unit {
    override fun invoke(item: DemoPitchDeck) {
        // The constructor values are passed in their stored order, with the clicked deck added
        // last.
        pitchSwipeAppRestore(
            receivedManager,
            receivedStore,
            contactsStore,
            receipts,
            contacts,
            selectedId,
            item
        )
    }
}
