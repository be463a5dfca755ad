/*
 * Removes received decks: a null deck clears all of them, while a given deck is deleted by its id
 * alone.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

fun removeReceivedFromStores(
    deck: DemoPitchDeck?,
    receivedManager: ReceivedDeckManager,
    contactsStore: ContactsStore,
    removeLinkedContacts: MutableState<Boolean>,
) {
    if (deck == null) {
        val clearedIds = receivedManager.removeReceivedDecks()
        // Optionally also remove contacts linked to any of the cleared decks.
        if (removeLinkedContacts.value) {
            // A contact is removed when any of its deck ids was cleared, e.g. deckIds [a, x] with
            // cleared {a}.
            val emptied = contactsStore.load()
                .filter { contact -> contact.deckIds.any { it in clearedIds } }
                .map { it.id }
                .toSet()
            contactsStore.removeContacts(emptied)
        }
        return
    }
    receivedManager.delete(deck.id)
}
