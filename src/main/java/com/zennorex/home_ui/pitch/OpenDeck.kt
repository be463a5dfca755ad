/*
 * Adapts pitchSwipeAppOpen into a one-argument callback taking the deck; the stores and state
 * holders are captured at construction and passed through unchanged on each call.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenDeck(
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val selectedId: MutableState<String>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val openId: MutableState<String?>,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        pitchSwipeAppOpen(receivedStore, contactsStore, selectedId, receipts, contacts, openId, deck)
    }
}
