/*
 * Starts a sample load one at a time. Each call that finds samplesBusy false sets it and launches
 * SampleLoad in the given scope, passing along the stores, manager and state holders it was built
 * with. While samplesBusy stays true, further calls do nothing, so no second load can overlap the
 * first.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SampleLoadTrigger(
    private val scope: CoroutineScope,
    private val samplesBusy: MutableState<Boolean>,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val receivedManager: ReceivedDeckManager,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val contactsSyncStatus: MutableState<String>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val sampleStatus: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Guards against overlapping loads: it returns without launching anything while a load is
        // marked busy.
        if (samplesBusy.value) return
        // Set before launch so a repeat call arriving before the coroutine starts is also ignored.
        // This class never clears the flag; SampleLoad receives it.
        samplesBusy.value = true
        scope.launch {
            // SampleLoad is built and invoked at once inside the coroutine.
            SampleLoad(
                receivedStore = receivedStore,
                contactsStore = contactsStore,
                receivedManager = receivedManager,
                importedStore = importedStore,
                importedDecks = importedDecks,
                contactsSyncStatus = contactsSyncStatus,
                receipts = receipts,
                contacts = contacts,
                sampleStatus = sampleStatus,
                samplesBusy = samplesBusy
            )()
        }
    }
}
