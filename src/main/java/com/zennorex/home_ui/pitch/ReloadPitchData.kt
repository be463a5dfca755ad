/*
 * Callback that reloads contacts and received pitches from their stores, bumps the sync-attempt
 * and inbox-refresh counters, and starts an imported-deck load in the given coroutine scope.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReloadPitchData(
    private val contactsStore: ContactsStore,
    private val receivedStore: ReceivedPitchStore,
    private val scope: CoroutineScope,
    private val contacts: MutableState<List<PitchContact>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contactsSyncAttempt: MutableState<Int>,
    private val inboxRefresh: MutableState<Int>,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
) : () -> Unit {
    override fun invoke() {
        contacts.value = contactsStore.load()
        receipts.value = receivedStore.load()
        contactsSyncAttempt.value++
        inboxRefresh.value++
        scope.launch { importedDecks.value = importedStore.load() }
    }
}
