/*
 * Small state actions for the app's page switch and the pitch editor. Each action writes
 * MutableState holders passed in by the caller, and page names are plain strings such as
 * "MY_PITCH" and "DECKS". Store reads and network calls run on the IO dispatcher inside a caller's
 * coroutine scope, and the results are written back to state after withContext returns. The
 * setters let action classes change one holder without owning it.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// The page switch's callbacks that no action class holds, and the setters the action classes call.
internal fun walletBackAction(page: MutableState<String>) { page.value = "MY_PITCH" }

// A saved pitch becomes the current pitch, is reloaded with the imported decks and shown as my pitch.
internal fun createDoneAction(id: String, scope: CoroutineScope, importedStore: ImportedPitchStore, myPitches: MyPitchStore, importedDecks: MutableState<List<DemoPitchDeck>>, importedOpenId: MutableState<String?>, page: MutableState<String>) {
    // selectActive and load run in one IO block, in that order, so the reloaded decks already
    // reflect the new active pitch. The imported overlay is then closed before switching to my
    // pitch.
    scope.launch {
        importedDecks.value = withContext(Dispatchers.IO) { myPitches.selectActive(id); importedStore.load() }
        importedOpenId.value = null
        page.value = "MY_PITCH"
    }
}

internal fun deleteDismiss(deleting: MutableState<Boolean>, deletePitch: MutableState<DemoPitchDeck?>, clearReceived: MutableState<Boolean>) {
    // A dismiss during a running removal is ignored, so the dialog stays until the removal
    // finishes and clears it.
    if (!deleting.value) deleteCancel(deletePitch, clearReceived)
}

internal fun deleteCancel(deletePitch: MutableState<DemoPitchDeck?>, clearReceived: MutableState<Boolean>) {
    deletePitch.value = null
    // Clearing both values also resets the clear-all choice, so the next dialog starts with it
    // off.
    clearReceived.value = false
}

internal fun sharedSaveAction(sharing: PitchShareController, deck: DemoPitchDeck, receivedStore: ReceivedPitchStore, contactsStore: ContactsStore, selectedId: MutableState<String>, receipts: MutableState<List<ReceivedPitch>>, contacts: MutableState<List<PitchContact>>, openId: MutableState<String?>) {
    // The pending shared receipt is acknowledged before the deck is opened. The open then reloads
    // receipts and contacts.
    sharing.acknowledgeReceived()
    pitchSwipeAppOpen(receivedStore, contactsStore, selectedId, receipts, contacts, openId, deck)
}

internal fun nfcSaveAction(nfc: PitchNfcController, deck: DemoPitchDeck, page: MutableState<String>, receivedStore: ReceivedPitchStore, contactsStore: ContactsStore, selectedId: MutableState<String>, receipts: MutableState<List<ReceivedPitch>>, contacts: MutableState<List<PitchContact>>, openId: MutableState<String?>) {
    nfc.acknowledgeReceipt()
    // Unlike the shared path, the NFC path also moves to the decks page before opening the deck.
    page.value = "DECKS"
    pitchSwipeAppOpen(receivedStore, contactsStore, selectedId, receipts, contacts, openId, deck)
}

internal fun donationDoneAction(previouslySupported: Boolean, context: Context, donationId: MutableState<String?>, testSupportRefresh: MutableState<Int>) {
    donationId.value = null
    // Incrementing gives a new value on each call, for example 3 becomes 4, so anything reading
    // the counter sees a change even when the donation result is the same.
    testSupportRefresh.value = testSupportRefresh.value + 1
    Toast.makeText(context, if (previouslySupported) "Previously supported \u2022 TEST MODE" else "Donation sent \u2022 TEST MODE", Toast.LENGTH_LONG).show()
}

// Setters the action classes call on the app's state holders.
internal fun setPage(page: MutableState<String>, value: String) { page.value = value }
internal fun setOpenId(openId: MutableState<String?>, value: String?) { openId.value = value }
internal fun setImportedOpenId(importedOpenId: MutableState<String?>, value: String?) { importedOpenId.value = value }
internal fun setSelectedId(selectedId: MutableState<String>, value: String) { selectedId.value = value }
internal fun setTransferMode(transferMode: MutableState<PitchNfcController.Mode>, value: PitchNfcController.Mode) { transferMode.value = value }
internal fun setBeamActive(beamActive: MutableState<Boolean>, value: Boolean) { beamActive.value = value }
internal fun setShareDeckTarget(shareDeckTarget: MutableState<DemoPitchDeck?>, value: DemoPitchDeck?) { shareDeckTarget.value = value }
internal fun setShareContactTarget(shareContactTarget: MutableState<PitchContact?>, value: PitchContact?) { shareContactTarget.value = value }
internal fun setWalletPitchId(walletPitchId: MutableState<String?>, value: String?) { walletPitchId.value = value }
internal fun setSupportId(supportId: MutableState<String?>, value: String?) { supportId.value = value }
internal fun setDonationId(donationId: MutableState<String?>, value: String?) { donationId.value = value }
internal fun setInboxRefresh(inboxRefresh: MutableState<Int>, value: Int) { inboxRefresh.value = value }
internal fun setImportedDecks(importedDecks: MutableState<List<DemoPitchDeck>>, value: List<DemoPitchDeck>) { importedDecks.value = value }

// Setters and steps the pitch editor's action classes call.
internal fun setPage(page: MutableState<Int>, value: Int) { page.value = value }
/**
 * Returns the list held at call time. Later edits go through setPages as a new list.
 */
internal fun getPages(pages: MutableState<List<JSONObject>>) = pages.value
internal fun setPages(pages: MutableState<List<JSONObject>>, value: List<JSONObject>) { pages.value = value }
internal fun setCategory(category: MutableState<String>, value: String) { category.value = value }
internal fun setSummary(summary: MutableState<String>, value: String) { summary.value = value }
internal fun setConfirmRemove(confirmRemove: MutableState<Boolean>, value: Boolean) { confirmRemove.value = value }
internal fun setError(error: MutableState<String?>, value: String?) { error.value = value }
/**
 * Reads the title, category, summary and pages as they are when called and passes them with base
 * to PitchDraftBuilder.edited.
 */
internal fun draft(base: JSONObject, title: MutableState<String>, category: MutableState<String>, summary: MutableState<String>, pages: MutableState<List<JSONObject>>) =
    PitchDraftBuilder.edited(base, title.value, category.value, summary.value, pages.value)

// As CreatePitchScreen's prepare: the preview starts at slide 0 once the account is still current.
internal fun prepare(profile: RegisteredProfile, client: AIReviewClient, pending: MutableState<ByteArray?>, slideIndex: MutableState<Int>, draft: JSONObject) {
    // check throws an IllegalStateException with this message when the account is no longer
    // current, and nothing is encoded in that case. If encode itself throws, neither pending nor
    // slideIndex changes.
    check(client.current()) { "Account changed. Reopen Create Pitch." }
    pending.value = PitchDraftBuilder.encode(draft, profile.name, profile.id); slideIndex.value = 0
}

// Points the registered profile at the active pitch's published hash, as sharing does first.
internal fun linkPitch(scope: CoroutineScope, profile: MutableState<RegisteredProfile?>, linkedHash: MutableState<String?>, linking: MutableState<Boolean>, showError: MutableState<String?>, context: Context, showAttempt: MutableState<Int>) {
    // The flag is set before the coroutine starts, so the UI shows linking at once. It is cleared
    // after either outcome.
    linking.value = true
    scope.launch {
        runCatching { withContext(Dispatchers.IO) {
            // With no active pitch, error throws before any network call. After ownerForPitch
            // succeeds, the profile is reloaded so it returns with the new deck hash.
            SharingClient(context).ownerForPitch(MyPitchStore(context).activeId ?: error("Create a pitch first."))
            RegistrationStore(context).load()
        } }.onSuccess { profile.value = it; linkedHash.value = it?.deckSha256 }
            .onFailure { showError.value = it.message; showAttempt.value = showAttempt.value + 1 }
        linking.value = false
    }
}
