/*
 * Suspending loader that runs the sample import and the imported-deck reload on the IO dispatcher,
 * then rereads the other stores and writes a status message into sampleStatus.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the bundled fictional sample decks, then refreshes the imported decks,
// received pitches and contacts and reports how many samples were added.
internal class SampleLoad(
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val receivedManager: ReceivedDeckManager,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val contactsSyncStatus: MutableState<String>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val sampleStatus: MutableState<String?>,
    private val samplesBusy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            // n is the count from loadSamples; a result of 3 yields a message starting "3
            // fictional sample pitches added".
            val n = withContext(Dispatchers.IO) { receivedManager.loadSamples() }
            importedDecks.value = withContext(Dispatchers.IO) { importedStore.load() }
            contactsSyncStatus.value = "Saved on phone"
            // These two loads run on the caller's context, not on IO.
            receipts.value = receivedStore.load()
            contacts.value = contactsStore.load()
            sampleStatus.value = "$n fictional sample pitches added. Existing pitches " +
                "and decisions kept. No real contacts or payments."
        } catch (e: Exception) {
            // Shows the exception message, or the fixed fallback when it is null.
            sampleStatus.value = e.message ?: "Could not load samples. Try again."
        } finally {
            // Cleared in finally so the busy flag drops on success and failure alike.
            samplesBusy.value = false
        }
    }
}
