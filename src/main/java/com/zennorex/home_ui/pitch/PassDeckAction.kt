package com.zennorex.home_ui.pitch

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class PassDeckAction(
    private val decisions: SharedPreferences,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val savedDecks: List<DemoPitchDeck>,
    private val myPitches: com.zennorex.home_ui.pitch.MyPitchStore,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val selectedId: MutableState<String>,
    private val openId: MutableState<String?>,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        // Positional call: the arguments must stay in pitchSwipeAppPass's parameter order. savedDecks is a
        // plain list, not a MutableState, so a list replaced later is not seen here.
        pitchSwipeAppPass(
            decisions,
            receivedStore,
            contactsStore,
            savedDecks,
            myPitches,
            receipts,
            contacts,
            selectedId,
            openId,
            deck
        )
    }
}
