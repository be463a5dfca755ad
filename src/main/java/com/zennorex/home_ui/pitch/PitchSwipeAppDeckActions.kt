/*
 * Top-level actions change Compose state holders owned by the caller and save changes through the
 * pitch, contact and decision stores. Most follow one order: write to a store, reload receipts and
 * contacts into their states so the screen shows what was stored, then move the selected or open
 * id. Removal alone runs in a coroutine, doing store work on Dispatchers.IO behind a deleting flag
 * that drops repeat calls until its finally block clears it. The navigation helpers only set page
 * names and clear open ids.
 */
package com.zennorex.home_ui.pitch

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Actions of the pitch swipe screen that open, pass, restore, remove and navigate between pitches.
internal fun pitchSwipeAppSetTestSupportRefresh(testSupportRefreshState: MutableState<Int>, value: Int) { testSupportRefreshState.value = value }

internal fun pitchSwipeAppOpen(
    receivedStore: ReceivedPitchStore,
    contactsStore: ContactsStore,
    selectedIdState: MutableState<String>,
    receiptsState: MutableState<List<ReceivedPitch>>,
    contactsState: MutableState<List<PitchContact>>,
    openIdState: MutableState<String?>,
    deck: DemoPitchDeck,
) {
    selectedIdState.value = deck.id
    // The receipts are reloaded after markOpened so the opened mark shows in receiptsState, and
    // the deck is opened only once both lists are fresh.
    receivedStore.markOpened(deck.id)
    receiptsState.value = receivedStore.load()
    contactsState.value = contactsStore.load()
    openIdState.value = deck.id
}

internal fun pitchSwipeAppPass(
    decisions: SharedPreferences,
    receivedStore: ReceivedPitchStore,
    contactsStore: ContactsStore,
    savedDecks: List<DemoPitchDeck>,
    myPitches: MyPitchStore,
    receiptsState: MutableState<List<ReceivedPitch>>,
    contactsState: MutableState<List<PitchContact>>,
    selectedIdState: MutableState<String>,
    openIdState: MutableState<String?>,
    deck: DemoPitchDeck,
) {
    // The set from getStringSet is copied with toSet before adding, because SharedPreferences
    // forbids changing the returned set; passing an already passed id leaves it unchanged.
    val passed = decisions.getStringSet("passed", emptySet())!!.toSet() + deck.id
    decisions.edit().putStringSet("passed", passed).apply()
    receivedStore.decide(deck.id, "pass")
    // This reload matters because the next-deck search below reads receiptsState to skip decks
    // passed earlier.
    receiptsState.value = receivedStore.load()
    contactsState.value = contactsStore.load()
    // Move on to the next saved deck that has not been passed, else to the active own pitch.
    val nextId = savedDecks.firstOrNull { candidate ->
        candidate.id != deck.id &&
            receiptsState.value.none { it.id == candidate.id && it.decision == "pass" }
    }?.id ?: myPitches.activeId.orEmpty()
    // Example: with saved decks A, B and C, passing A while B is already passed selects C; if none
    // is left, activeId is used, or an empty string when there is no active pitch.
    selectedIdState.value = nextId
    openIdState.value = null
}

internal fun pitchSwipeAppRestore(
    receivedManager: ReceivedDeckManager,
    receivedStore: ReceivedPitchStore,
    contactsStore: ContactsStore,
    receiptsState: MutableState<List<ReceivedPitch>>,
    contactsState: MutableState<List<PitchContact>>,
    selectedIdState: MutableState<String>,
    deck: DemoPitchDeck,
) {
    // The restored deck is selected but not opened, and openIdState is left as it was.
    receivedManager.restore(deck.id)
    receiptsState.value = receivedStore.load()
    contactsState.value = contactsStore.load()
    selectedIdState.value = deck.id
}

// A null deck removes all received pitches.
internal fun pitchSwipeAppRemoveReceived(
    scope: CoroutineScope,
    deletingState: MutableState<Boolean>,
    myPitches: MyPitchStore,
    nfc: PitchNfcController,
    sharing: PitchShareController,
    receivedStore: ReceivedPitchStore,
    contactsStore: ContactsStore,
    receivedManager: ReceivedDeckManager,
    alsoClearLinkedContacts: MutableState<Boolean>,
    openIdState: MutableState<String?>,
    selectedIdState: MutableState<String>,
    pendingReceiptState: State<PitchNfcController.Receipt?>,
    pendingSharedReceiptState: State<ReceivedPitch?>,
    collectionErrorState: MutableState<String?>,
    importedStore: ImportedPitchStore,
    importedDecksState: MutableState<List<DemoPitchDeck>>,
    receiptsState: MutableState<List<ReceivedPitch>>,
    contactsState: MutableState<List<PitchContact>>,
    deletePitchState: MutableState<DemoPitchDeck?>,
    clearReceivedState: MutableState<Boolean>,
    deck: DemoPitchDeck?,
) {
    // A second call while a removal is running returns at once, so the stores are never cleared
    // twice in parallel.
    if (deletingState.value) return
    deletingState.value = true
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                // Store removal runs on the IO dispatcher, and the state updates below resume on
                // the scope's own dispatcher.
                removeReceivedFromStores(deck, receivedManager, contactsStore, alsoClearLinkedContacts)
            }
            // For a null deck every step below runs; otherwise a step runs only when its open,
            // selected or pending id matches the removed deck, so unrelated state is kept.
            if (deck == null || openIdState.value == deck.id) openIdState.value = null
            if (deck == null || selectedIdState.value == deck.id) {
                selectedIdState.value = myPitches.activeId.orEmpty()
            }
            if (deck == null || pendingReceiptState.value?.pitchId == deck.id) nfc.acknowledgeReceipt()
            if (deck == null || pendingSharedReceiptState.value?.id == deck.id) sharing.acknowledgeReceived()
        } catch (error: Exception) {
            // A failure is shown through collectionErrorState, and a generic message is used when
            // the exception has none.
            collectionErrorState.value = error.message ?: "Could not remove the received pitch. Please try again."
        } finally {
            // The finally block runs on success and on failure alike, so the lists are reloaded
            // and the deleting flag and both confirm states are reset either way.
            importedDecksState.value = withContext(Dispatchers.IO) { loadImportedDecks(importedStore) }
            receiptsState.value = receivedStore.load()
            contactsState.value = contactsStore.load()
            deletingState.value = false
            deletePitchState.value = null
            clearReceivedState.value = false
        }
    }
}

internal fun pitchSwipeAppGoBeam(
    myPitches: MyPitchStore,
    selectedIdState: MutableState<String>,
    pageState: MutableState<String>,
    beamActiveState: MutableState<Boolean>,
    preferMine: Boolean = true,
) {
    if (preferMine) {
        // With no active pitch the current selection is kept.
        myPitches.activeId?.let { selectedIdState.value = it }
    }
    pageState.value = "BEAM"
    beamActiveState.value = true
}

internal fun pitchSwipeAppGoQr(
    myPitches: MyPitchStore,
    qrPitchIdState: MutableState<String?>,
    qrReturnPageState: MutableState<String>,
    openIdState: MutableState<String?>,
    supportIdState: MutableState<String?>,
    pageState: MutableState<String>,
    preferredPitchId: String?,
    returnPage: String,
) {
    // Only an owned pitch can be shown as QR; otherwise fall back to the active one.
    qrPitchIdState.value = preferredPitchId
        ?.takeIf { it in myPitches.ownedIds }
        ?: myPitches.activeId
    // The return page is stored next to the pitch id so the QR page has both values before
    // pageState switches to it.
    qrReturnPageState.value = returnPage
    openIdState.value = null
    supportIdState.value = null
    pageState.value = "QR"
}

internal fun pitchSwipeAppGoMyPitch(
    importedOpenIdState: MutableState<String?>,
    openIdState: MutableState<String?>,
    pageState: MutableState<String>,
) {
    // Both open ids are cleared so no opened deck remains shown over MY_PITCH.
    importedOpenIdState.value = null
    openIdState.value = null
    pageState.value = "MY_PITCH"
}
