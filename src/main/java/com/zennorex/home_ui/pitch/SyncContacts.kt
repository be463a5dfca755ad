/*
 * Clears stored contacts and, on the IO dispatcher, deletes linked received decks not in
 * myPitches.ownedIds, then reloads contacts, receipts and imported decks into Compose state. An
 * Exception becomes status and error text; other throwables are held until the reload and
 * attempt-counter bump finish, then rethrown.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("FunctionName")
internal class SyncContacts(
    private val contactsStore: ContactsStore,
    private val receivedStore: ReceivedPitchStore,
    private val linkedDeckIds: Set<String>,
    private val myPitches: MyPitchStore,
    private val receivedManager: ReceivedDeckManager,
    private val contactsSyncStatus: MutableState<String>,
    private val collectionError: MutableState<String?>,
    private val contacts: MutableState<List<PitchContact>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val contactsSyncAttempt: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var thrown: Throwable? = null
        try {
            try {
                withContext(Dispatchers.IO) {
                    contactsStore.clear()
                    // Example: linked {a, b} with ownedIds {b} deletes only a.
                    linkedDeckIds
                        .filterNot { it in myPitches.ownedIds }
                        .forEach { receivedManager.delete(it) }
                }
                contactsSyncStatus.value = "Contacts and deleted contact decks cleared"
            } catch (error: Exception) {
                // A null message leaves the error state null despite the failure.
                collectionError.value = error.message
                contactsSyncStatus.value = "Contact deletion pending • Retry sync"
            }
        } catch (error: Throwable) {
            thrown = error
        } finally {
            // Reload state whether or not the deletion went through
            contacts.value = contactsStore.load()
            receipts.value = receivedStore.load()
            importedDecks.value = withContext(Dispatchers.IO) { importedStore.load() }
            // Counts every run, successful or not.
            contactsSyncAttempt.value = contactsSyncAttempt.value + 1
        }
        thrown?.let {
            throw it
        }
    }
}

/**
 * Separate entry point that just delegates to a new ContactsSyncClient, leaving the Compose state
 * above untouched.
 */
suspend fun loadAndSyncContacts(context: Context) {
    ContactsSyncClient().sync(context)
}
