/*
 * Opens a deck on the decks page. Each call launches a coroutine that reloads imported decks,
 * receipts and contacts into Compose state. It then selects the deck, clears openId, switches page
 * and finally acknowledges the pending hosted pitch. The steps run in order within the coroutine,
 * so the deck is selected only after every reload has finished.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShowDeckAction(
    private val scope: CoroutineScope,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val selectedId: MutableState<String>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
    private val context: Context,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        scope.launch {
            // Reload the stores, then select the deck and show the decks page.
            importedDecks.value = withContext(Dispatchers.IO) { importedStore.load() }
            // Receipts and contacts load on the scope's own dispatcher, unlike the imported-deck
            // load, which runs on IO.
            receipts.value = receivedStore.load()
            contacts.value = contactsStore.load()
            selectedId.value = deck.id
            openId.value = null
            page.value = "DECKS"
            // Acknowledge the pending hosted pitch off the main thread.
            withContext(Dispatchers.IO) { HostedPitchConfig.acknowledgePending(context) }
        }
    }
}
