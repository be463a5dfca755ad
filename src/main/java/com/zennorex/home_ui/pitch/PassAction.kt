/*
 * Passes on the open deck through pitchSwipeAppPass, handing over the decisions preferences, the
 * received and contacts stores, the saved decks and the UI states that call updates.
 */
package com.zennorex.home_ui.pitch

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class PassAction(
    private val myPitches: MyPitchStore,
    private val openDeck: DemoPitchDeck,
    private val decisions: SharedPreferences,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val savedDecks: List<DemoPitchDeck>,
    private val receiptsState: MutableState<List<ReceivedPitch>>,
    private val contactsState: MutableState<List<PitchContact>>,
    private val selectedIdState: MutableState<String>,
    private val openIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Decks whose id is in myPitches.ownedIds are skipped, so invoking this on an owned deck
        // leaves every store and state untouched; only a deck not in ownedIds is passed on.
        if (!myPitches.ownedIds.contains(openDeck.id)) {
            pitchSwipeAppPass(
                decisions = decisions,
                receivedStore = receivedStore,
                contactsStore = contactsStore,
                savedDecks = savedDecks,
                myPitches = myPitches,
                receiptsState = receiptsState,
                contactsState = contactsState,
                selectedIdState = selectedIdState,
                openIdState = openIdState,
                deck = openDeck
            )
        }
    }
}
