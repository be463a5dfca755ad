/*
 * Adds the demo samples in a coroutine guarded by a busy flag. The manager's sample load and the
 * imported-store reload run on the IO dispatcher. The received and contact lists then reload, and
 * a status line reports the added count or the failure.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Adds the demo samples on the IO dispatcher, then refreshes the shown lists.
class PitchSwipeAppAddSamplesLambda(
    private val scope: CoroutineScope,
    private val samplesBusy: MutableState<Boolean>,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val receivedManager: ReceivedDeckManager,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val sampleStatus: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Calls made while a run is in flight are ignored. The flag is set before launching, so a
        // second call arriving at once still sees it.
        if (!samplesBusy.value) {
            samplesBusy.value = true
            scope.launch {
                try {
                    // n is the value loadSamples returns, shown in the success message.
                    val n: Int = withContext(Dispatchers.IO) { receivedManager.loadSamples() }
                    importedDecks.value = withContext(Dispatchers.IO) {
                        importedStore.load()
                    }
                    receipts.value = receivedStore.load()
                    contacts.value = contactsStore.load()
                    sampleStatus.value =
                        "$n fictional demo pitches added. Existing decisions kept."
                } catch (error: Exception) {
                    // The exception's own message is shown when it has one; otherwise the generic
                    // retry text.
                    sampleStatus.value =
                        error.message
                            ?: "Could not add demos. Try again."
                } finally {
                    // Cleared on both success and failure, so the action can run again.
                    samplesBusy.value = false
                }
            }
        }
    }
}
