/*
 * Renders the whole pitch-swipe UI from a bundle of shared Compose state holders and stores. It
 * draws a back handler, an optional share flow, then one main screen chosen by a `when` over
 * registration, the `page` string and the open deck, and finally a set of overlay dialogs. Screens
 * get callbacks built from action objects that receive the same MutableState instances, so any
 * page, openId or selectedId they write is read back here on the next composition. Branch order
 * sets priority: with no registered profile, registration is the only screen; otherwise the QR,
 * wallet, create, my-pitch and import pages come before an open deck, and an open deck comes
 * before hardware, beam, inbox and contacts, with discovery as the fallback. Each dialog after the
 * `when` is gated by its own state, so several can be composed in the same pass.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import java.security.MessageDigest

/**
 * The class holds no state of its own; every field is passed in. `openDeck`, `allDecks` and
 * `savedDecks` are plain values fixed at construction, so changes to them only show through a new
 * instance. The MutableState and State fields are read on each composition.
 */
internal class PitchSwipeAppContent(
    private val openDeck: DemoPitchDeck?,
    private val shareDeckTarget: MutableState<DemoPitchDeck?>,
    private val shareContactTarget: MutableState<PitchContact?>,
    private val allDecks: List<DemoPitchDeck>,
    private val page: MutableState<String>,
    private val qrReturnPage: MutableState<String>,
    private val gateway: SolanaDevnetGateway,
    private val dirty: Int,
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val myPitches: MyPitchStore,
    private val inboxRefresh: MutableState<Int>,
    private val savedDecks: List<DemoPitchDeck>,
    private val contactsSyncAttempt: MutableState<Int>,
    private val alsoClearLinkedDecks: MutableState<Boolean>,
    private val clearContacts: MutableState<Boolean>,
    private val selectedId: MutableState<String>,
    private val supportId: MutableState<String?>,
    private val deletePitch: MutableState<DemoPitchDeck?>,
    private val alsoClearLinkedContacts: MutableState<Boolean>,
    private val clearReceived: MutableState<Boolean>,
    private val showPrivacy: MutableState<Boolean>,
    private val showWallet: MutableState<Boolean>,
    private val showSurfpool: MutableState<Boolean>,
    private val deleting: MutableState<Boolean>,
    private val registeredProfile: MutableState<RegisteredProfile?>,
    private val contacts: MutableState<List<PitchContact>>,
    private val sharing: PitchShareController,
    private val walletPitchId: MutableState<String?>,
    private val registering: MutableState<Boolean>,
    private val registrationError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val context: Context,
    private val importedStore: ImportedPitchStore,
    private val receivedManager: ReceivedDeckManager,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val sampleStatus: MutableState<String?>,
    private val qrPitchId: MutableState<String?>,
    private val transferMode: MutableState<PitchNfcController.Mode>,
    private val beamActive: MutableState<Boolean>,
    private val donationId: MutableState<String?>,
    private val decisions: SharedPreferences,
    private val nfcStatus: State<String>,
    private val nfc: PitchNfcController,
    private val inboxPending: MutableState<Int>,
    private val contactsSyncStatus: MutableState<String>,
    private val samplesBusy: MutableState<Boolean>,
    private val surfpoolAddress: MutableState<String?>,
    private val surfpoolActive: MutableState<Boolean>,
    private val surfpoolSelection: SurfpoolSelection,
    private val collectionError: MutableState<String?>,
    private val receipt: State<PitchNfcController.Receipt?>,
    private val sharedReceipt: State<ReceivedPitch?>,
    private val shareError: State<String?>,
    private val importedMessage: MutableState<String?>,
    private val testSupportRefresh: MutableState<Int>,
) {
    // The `operator` modifier lets a caller compose this content with `instance()`. Each `.value`
    // read inside subscribes this composition to that state, so a write from any action object
    // recomposes it.
    @Composable
    operator fun invoke() {
// Back is intercepted only after registration, and only when there is somewhere to go back from:
// an open deck, or any page other than "DECKS". For example, page "CONTACTS" with no open deck
// enables it, while "DECKS" with no open deck leaves back to the system.
BackHandler(
    enabled = registeredProfile.value != null &&
        (openDeck != null || page.value != "DECKS"),
) {
    // A fresh PitchBackAction is built from the current openDeck and states, then invoked at once
    // with the trailing `()`.
    PitchBackAction(openDeck, page, qrReturnPage, openId)()
}

// The share flow is composed alongside the main screen, not instead of it, whenever either target
// is set. onClose clears both targets so this condition turns false.
if (shareDeckTarget.value != null || shareContactTarget.value != null) ShareInvitationFlow(
    deck = shareDeckTarget.value,
    contact = shareContactTarget.value,
    contacts = contacts.value,
    onExternal = PitchSwipeAppShareAction(shareDeckTarget, sharing, shareContactTarget),
    onClose = {
        shareContactTarget.value = null
        shareDeckTarget.value = null
    },
)


// activePitch is null when myPitches.activeId matches no deck. In that case the MY_PITCH
// inspection branch is skipped and the MY_PITCH page falls through to the import screen branch.
val activePitch = allDecks.firstOrNull { it.id == myPitches.activeId }
// walletPitch needs walletPitchId both to match a deck and to be in myPitches.ownedIds. If either
// check fails, the WALLET page falls through to the later branches.
val walletPitch = allDecks.firstOrNull { it.id == walletPitchId.value && walletPitchId.value in myPitches.ownedIds }

when {
    // Registration takes precedence over every page. registering and registrationError are passed
    // as busy and error, and RegisterPitchAction receives the stores and states it writes into.
    registeredProfile.value == null -> RegistrationScreen(
        onRegister = RegisterPitchAction(scope, registering, registrationError, receivedStore, contactsStore, myPitches, context, importedStore, registeredProfile, receivedManager, importedDecks, receipts, contacts, sampleStatus, qrPitchId, qrReturnPage, openId, supportId, page),
        busy = registering.value,
        error = registrationError.value,
    )
    // The QR screen receives a null pitch unless qrPitchId is one of the user's own ids. Its back
    // action gets qrReturnPage as well as page.
    page.value =="QR" -> PitchQrScreen(
        pitch = allDecks.firstOrNull { it.id == qrPitchId.value && qrPitchId.value in myPitches.ownedIds },
        onBack = ReturnFromQr(qrReturnPage, page),
        onScan = ShowDeckAction(scope, receivedStore, contactsStore, importedStore, importedDecks, receipts, contacts, selectedId, openId, page, context),
        onClose = ShowContactsPage(contactsStore, contacts, page),
    )
    // This branch is only taken when walletPitch resolved; a WALLET page with no owned match keeps
    // falling through the `when`.
    page.value == "WALLET" && walletPitch != null -> ReceivingWalletScreen(
        deck = walletPitch,
        gateway = gateway,
        onBack = { walletBackAction(page) },
    )
    // initialId comes from importedOpenId and may be null. The save handler receives the imported
    // store, myPitches and page to record the result and navigate.
    page.value == "CREATE_PITCH" -> CreatePitchScreen(
        onBack = GoMyPitchAction(importedOpenId, openId, page),
        onSaved = { createDoneAction(it, scope, importedStore, myPitches, importedDecks, importedOpenId, page) },
        initialId = importedOpenId.value,
    )
    // This shows the active pitch in own-pitch mode. onPass and onSupport are empty lambdas here,
    // and the bottom bar builds a new PitchSwipeAppMyPitchContent on each composition.
    page.value == "MY_PITCH" && activePitch != null -> PitchInspectionScreen(
        deck = activePitch,
        onBack = PitchSwipeAppDecksAction(page),
        onPass = {},
        onSupport = {},
        isOwnPitch = true,
        onSendOwnPitch = PitchSwipeAppSendBeamAction(activePitch, selectedId, transferMode, myPitches, page, beamActive),
        onManageOwnPitch = PitchSwipeAppImportAction(activePitch, importedOpenId, page),
        onEditVideo = PitchSwipeAppVideoEditAction(activePitch, importedOpenId, page),
        onCreatePitch = PitchSwipeAppCreatePitchAction(activePitch, importedOpenId, page),
        onReceivingWallet = MyPitchWalletAction(activePitch, walletPitchId, page),
        onShareQr = PitchSwipeAppMyPitchQrAction(activePitch, myPitches, qrPitchId, qrReturnPage, openId, supportId, page),
        onSharePitch = PitchSwipeAppOwnDeckShareAction(activePitch, shareDeckTarget),
        onDonate = MyPitchDonationAction(activePitch, donationId),
        bottomBar = { PitchSwipeAppMyPitchContent(page, importedOpenId, openId, myPitches, selectedId, beamActive).invoke() },
    )
    // This branch catches IMPORT and VIDEO_EDIT, plus MY_PITCH when activePitch is null, since the
    // branch above takes MY_PITCH when an active pitch exists. Only VIDEO_EDIT opens straight into
    // the video editor.
    page.value == "IMPORT" || page.value == "VIDEO_EDIT" || page.value == "MY_PITCH" -> ImportPitchScreen(
        onBack = PitchSwipeAppOpenPageAction(activePitch, page),
        initialId = importedOpenId.value,
        startInVideoEditor = page.value == "VIDEO_EDIT",
        onSend = ImportDeckLauncher(scope, importedStore, importedDecks, selectedId, transferMode, myPitches, page, beamActive),
        onVideoSaved = OpenMyPitchLauncher(scope, importedStore, importedDecks, importedOpenId, openId, page),
        onCreatePitch = OpenImportedPitch(importedOpenId, page),
        bottomBar = { PitchSwipeAppMyPitchContent(page, importedOpenId, openId, myPitches, selectedId, beamActive).invoke() },
    )
    // key(openDeck.id) gives each opened deck its own composition identity. Opening a different
    // deck therefore discards remembered state inside the inspection screen instead of reusing it.
    openDeck != null -> key(openDeck.id) {
        // isOwnPitch is derived from ownedIds rather than fixed. Unlike the MY_PITCH branch, pass
        // and support are real actions here.
        PitchInspectionScreen(
            deck = openDeck,
            onBack = ClearOpenIdAction(openId),
            isOwnPitch = openDeck.id in myPitches.ownedIds,
            onPass = PassAction(myPitches, openDeck, decisions, receivedStore, contactsStore, savedDecks, receipts, contacts, selectedId, openId),
            onSupport = SupportIdAction(myPitches, openDeck, supportId),
            onSendOwnPitch = OpenDeckAction(openDeck, selectedId, openId, transferMode, myPitches, page, beamActive),
            onManageOwnPitch = ImportDeckAction(openDeck, importedOpenId, openId, page),
            onEditVideo = VideoEditAction(openDeck, importedOpenId, openId, page),
            onCreatePitch = CreatePitchAction(openDeck, importedOpenId, page),
            onReceivingWallet = WalletAction(openDeck, walletPitchId, openId, page),
            onShareQr = QrAction(openDeck, myPitches, qrPitchId, qrReturnPage, openId, supportId, page),
            onSharePitch = ShareDeckAction(openDeck, shareDeckTarget),
            onDonate = DonationAction(openDeck, donationId),
        )
    }
    // The hardware page only navigates: every callback is an action built over page and related
    // selection states.
    page.value == "HARDWARE" -> HardwareScreen(
        onScan = GoBeamAction(myPitches, selectedId, page, beamActive),
        onQr = QrHardwareAction(myPitches, qrPitchId, qrReturnPage, openId, supportId, page),
        onDecks = ShowDecksFromHardware(page),
        onContacts = ShowContactsFromHardware(page),
        onMyPitch = OpenMyPitchFromHardware(importedOpenId, openId, page),
    )
    // `deck` is null when `selectedId` is null or matches no deck.
    page.value == "BEAM" -> BeamTransceiverScreen(
        deck = allDecks.firstOrNull { it.id == selectedId.value },
        mode = transferMode.value,
        status = nfcStatus.value,
        onModeChange = TransferModeAction(nfc, myPitches, transferMode, selectedId, beamActive),
        onDecks = ShowDecksFromBeam(page),
        onReceived = ShowContactsFromBeam(page),
        onMyPitch = OpenMyPitchFromBeam(importedOpenId, openId, page),
        onQr = OpenBeamQrAction(selectedId, myPitches, qrPitchId, qrReturnPage, openId, supportId, page),
    )
    // The close handler is given page and inboxRefresh. The save handler gets the stores and lists
    // it reloads from, including contactsSyncAttempt.
    page.value == "INBOX" -> ShareInboxScreen(
        onClose = ShowContactsAndRefresh(page, inboxRefresh),
        onSaved = ReloadPitchData(contactsStore, receivedStore, scope, contacts, receipts, contactsSyncAttempt, inboxRefresh, importedStore, importedDecks),
    )
    // onClearContacts is given alsoClearLinkedDecks and clearContacts, the same two flags that
    // gate and configure the Clear Contacts dialog below. Sync status, sample status, the busy
    // flag and the pending inbox count are read here on each composition.
    page.value == "CONTACTS" -> ContactsScreen(
        contacts = contacts.value,
        decks = savedDecks,
        syncStatus = contactsSyncStatus.value,
        onRetrySync = BumpContactsSyncAttempt(contactsSyncAttempt),
        onOpenDeck = OpenDeck(receivedStore, contactsStore, selectedId, receipts, contacts, openId),
        onClearContacts = ClearContactsAction(alsoClearLinkedDecks, clearContacts),
        onShareContact = SetShareContactTarget(shareContactTarget),
        onBeam = GoBeamAction(myPitches, selectedId, page, beamActive),
        onDecks = ShowDecksPage(page),
        onMyPitch = OpenMyPitchPage(importedOpenId, openId, page),
        onLoadSamples = SampleLoadTrigger(scope, samplesBusy, receivedStore, contactsStore, receivedManager, importedStore, importedDecks, contactsSyncStatus, receipts, contacts, sampleStatus),
        sampleStatus = sampleStatus.value,
        samplesBusy = samplesBusy.value,
        inboxPending = inboxPending.value,
        onInbox = OpenInboxAction(page),
    )
    else -> DeckDiscoveryScreen(
        selectedId = selectedId.value,
        onSelect = SelectIdAction(selectedId),
        onOpen = OpenDeck(receivedStore, contactsStore, selectedId, receipts, contacts, openId),
        decks = savedDecks,
        isSaved = true,
        passedIds = receipts.value.filter { it.decision == "pass" }.map { it.id }.toSet(),
        onPass = PassDeckAction(decisions, receivedStore, contactsStore, savedDecks, myPitches, receipts, contacts, selectedId, openId),
        onSupport = DiscoverSupportAction(supportId),
        onDelete = DeletePitchAction(deletePitch),
        onClearReceived = ClearReceivedAction(alsoClearLinkedContacts, clearReceived),
        onRestore = PitchSwipeAppRestoreLambda(receivedManager, receivedStore, contactsStore, receipts, contacts, selectedId),
        onBeam = PitchSwipeAppGoBeamLambda(myPitches, selectedId, page, beamActive),
        onContacts = PitchSwipeAppShowContactsLambda(page),
        onInbox = OpenInboxAction(page),
        onShareDeck = PitchSwipeAppShareDeckLambda(shareDeckTarget),
        onCreatePitch = PitchSwipeAppGoMyPitchLambda(importedOpenId, openId, page),
        onLoadSamples = PitchSwipeAppAddSamplesLambda(scope, samplesBusy, receivedStore, contactsStore, receivedManager, importedStore, importedDecks, receipts, contacts, sampleStatus),
        sampleStatus = sampleStatus.value,
        samplesBusy = samplesBusy.value,
    )
}

    // The overlays are separate `if`s rather than a `when`, so a privacy dialog, a delete dialog
    // and an error dialog can all be composed at once.
    if (showPrivacy.value) {
        AccountPrivacyDialog(onDismiss = { showPrivacy.value = false })
    }
    // Choosing Surfpool closes this dialog and opens the Surfpool screen in one handler, so the
    // two never show together from this path.
    if (showWallet.value) {
        WalletConnectionDialog(
            gateway = gateway,
            surfpoolAddress = surfpoolAddress.value,
            surfpoolActive = surfpoolActive.value,
            onSurfpool = {
                showWallet.value = false
                showSurfpool.value = true
            },
            onExternal = PitchSwipeAppUseExternalLambda(surfpoolSelection, surfpoolActive),
            onDismiss = { showWallet.value = false },
        )
    }
    // The Surfpool screen is gated on a registered profile because its id is used as the wallet
    // address. The `!!` relies on that same check.
    if (showSurfpool.value && registeredProfile.value != null) {
        SurfpoolWalletScreen(
            walletAddress = registeredProfile.value!!.id,
            onWalletSelected = ConnectSurfpool(surfpoolSelection, surfpoolAddress, surfpoolActive),
            onBack = { showSurfpool.value = false },
        )
    }
    // Confirming always clears contactsStore. Received decks are removed only when the box was
    // ticked, and the status text records which case ran. The handler then empties the in-memory
    // contacts and receipts, increments contactsSyncAttempt, closes the dialog and unticks the
    // box, so the next opening starts unchecked.
    if (clearContacts.value) {
        AlertDialog(
            onDismissRequest = { clearContacts.value = false },
            title = { Text("Clear Contacts", fontWeight = FontWeight.Bold) },
            text = { TextWithBox(if (alsoClearLinkedDecks.value) "This removes every accepted deck and resets this demo's people list. Passed decks stay hidden." else "This removes every received deck saved from PINDECK Contacts and clears all accepted/passed deck decisions. Default stack decks are untouched.", alsoClearLinkedDecks, "Remove every accepted deck") },
            confirmButton = {
                TextButton(
                    onClick = {
                        contactsStore.clear()
                        if (alsoClearLinkedDecks.value) receivedManager.removeReceivedDecks().also { contactsSyncStatus.value = "Contacts and deleted contact decks cleared" }
                        else contactsSyncStatus.value = "Contacts cleared; default stack decisions preserved"
                        collectionError.value = null; contacts.value = listOf(); receipts.value = listOf(); contactsSyncAttempt.value++; clearContacts.value = false; alsoClearLinkedDecks.value = false
                    },
                ) { Text("Clear", color = Color(0xFFFF6F91)) }
            },
            dismissButton = { TextButton(onClick = { clearContacts.value = false }) { Text("Cancel") } },
        )
    }
    // One dialog serves both the single-deck delete and the clear-all action, and clearReceived
    // wins when both are set. In that case the title covers all contact decks, the deck passed to
    // removal is null, and the checkbox appears; otherwise takeIf yields null and TextWithBox
    // omits the box. Both buttons are disabled while deleting is true.
    if (deletePitch.value != null || clearReceived.value) {
        AlertDialog(
            onDismissRequest = { deleteDismiss(deleting, deletePitch, clearReceived) },
            title = { Text(if (clearReceived.value) "Delete Contact Decks" else "Delete ${deletePitch.value?.name}", fontWeight = FontWeight.Bold) },
            text = { TextWithBox("Deleting ${if (clearReceived.value) "all contact decks" else "this deck"} permanently removes the saved deck and its Nitro deck copy. Files received from contacts are cleared explicitly; default stack files are not touched. This deck appears again after older are reloaded.${if (alsoClearLinkedContacts.value) " Remove deleted names from Contacts is checked." else ""} This cannot be undone.", alsoClearLinkedContacts.takeIf { clearReceived.value }, "Remove deleted names from Contacts") },
            confirmButton = {
                TextButton(
                    enabled = !deleting.value,
                    onClick = {
                        pitchSwipeAppRemoveReceived(scope, deleting, myPitches, nfc, sharing, receivedStore, contactsStore, receivedManager, alsoClearLinkedContacts, openId, selectedId, receipt, sharedReceipt, collectionError, importedStore, importedDecks, receipts, contacts, deletePitch, clearReceived, if (clearReceived.value) null else deletePitch.value)
                    },
                ) { Text("Delete", color = Color(0xFFFF6F91)) }
            },
            dismissButton = { TextButton(enabled = !deleting.value, onClick = { deleteCancel(deletePitch, clearReceived) }) { Text("Cancel") } },
        )
    }
    // The error dialog stays up while the message is non-null; both dismiss and OK set it back to
    // null.
    collectionError.value?.let { message -> AlertDialog(onDismissRequest = { collectionError.value = null }, title = { Text("Collection Error") }, text = { Text(message) }, confirmButton = { TextButton(onClick = { collectionError.value = null }) { Text("OK") } }) }
    // The save prompt appears only when the received pitch id matches a deck in allDecks.
    // Dismissing calls sharing.dismiss, while Cancel calls sharing.cancel, which is a different
    // call.
    sharedReceipt.value?.let { pitch -> val deck = allDecks.firstOrNull { it.id == pitch.id }; if (deck != null) AlertDialog(onDismissRequest = sharing::dismiss, title = { Text("Save shared deck?") }, text = { Text("Encrypted P2P package received for ${deck.name}. This device must import and switch it before buyers can verify this deck or its donation address.") }, confirmButton = { TextButton(onClick = { sharedSaveAction(sharing, deck, receivedStore, contactsStore, selectedId, receipts, contacts, openId) }) { Text("Save Deck") } }, dismissButton = { TextButton(onClick = { sharing.cancel() }) { Text("Cancel") } }) }
    // shareError is read once into a local, so the null check smart-casts it for Text.
    val failure = shareError.value; if (failure != null) AlertDialog(onDismissRequest = sharing::dismiss, title = { Text("P2P transfer interrupted") }, text = { Text(failure) }, confirmButton = { TextButton(onClick = sharing::dismiss) { Text("Close") } })
    // An NFC receipt is only offered while no shared-deck or share-error dialog is showing
    (receipt.value.takeIf { sharedReceipt.value == null && shareError.value == null })?.let { communication -> val deck = allDecks.firstOrNull { it.id == communication.pitchId }; if (deck != null) AlertDialog(onDismissRequest = nfc::acknowledgeReceipt, title = { Text(if (communication.decision == "pass") "Pass on received pitch?" else "Save shared pitch?") }, text = { Text("Received ${deck.name}. Saving stores this pitch and verified wallet tag on PINDECK Nitro.") }, confirmButton = { TextButton(onClick = { nfcSaveAction(nfc, deck, page, receivedStore, contactsStore, selectedId, receipts, contacts, openId) }) { Text("Save Pitch") } }, dismissButton = { TextButton(onClick = nfc::acknowledgeReceipt) { Text("Pass") } }) }
    // Like the collection error, this dialog closes by setting importedMessage back to null.
    importedMessage.value?.let { message -> AlertDialog(onDismissRequest = { importedMessage.value = null }, title = { Text("Imported Pitch") }, text = { Text(message) }, confirmButton = { TextButton(onClick = { importedMessage.value = null }) { Text("OK") } }) }
    // donationPitch is null when donationId is null or matches no deck, and then no donation
    // screen is shown.
    val donationPitch = allDecks.firstOrNull { it.id == donationId.value }
    if (donationPitch != null) {
        // The hash is the SHA-256 digest of the stored deck bytes, written as lowercase hex with
        // two digits per byte. For example, byte 0x0A gives "0a" and byte -1 gives "ff", so 32
        // bytes become 64 characters. runCatching turns any failure in readBytes or digest into
        // null. remember keyed on the id recomputes the hash only when the donation pitch changes.
        val pitchHash = remember(donationPitch.id) { runCatching { MessageDigest.getInstance("SHA-256").digest(importedStore.readBytes(donationPitch.id)).joinToString("") { "%02x".format(it) }; }.getOrNull() }
        // The screen needs both a profile and a computed hash; a null hash hides it entirely. Back
        // clears donationId.
        if (registeredProfile.value != null && pitchHash != null) SurfpoolWalletScreen(
            walletAddress = registeredProfile.value!!.id,
            pitchHash = pitchHash,
            pitchName = donationPitch.name,
            nfcTap = true,
            onWalletSelected = ConnectSurfpool(surfpoolSelection, surfpoolAddress, surfpoolActive),
            onClose = { donationDoneAction(it, context, donationId, testSupportRefresh) },
            onBack = { donationId.value = null },
        )
    }
    // Support targets are looked up in allDecks plus eventPitchDecks, so supportId can name a deck
    // that discovery does not list.
    val support = (allDecks + eventPitchDecks).firstOrNull { it.id == supportId.value }
    if (support != null) {
        // Keying by support id resets the remembered hash and screen state when a different deck
        // is supported.
        key(support.id) {
            // With Surfpool active and a profile present, the Surfpool screen is used. Unlike the
            // donation flow, a null hash is passed through rather than hiding the screen.
            if (surfpoolActive.value && registeredProfile.value != null) {
                // This is the same hex SHA-256 digest as the donation hash, with failures mapped
                // to null and the value remembered per support id.
                val pitchHash = remember(support.id) { runCatching { MessageDigest.getInstance("SHA-256").digest(importedStore.readBytes(support.id)).joinToString("") { "%02x".format(it) }; }.getOrNull() }
                SurfpoolWalletScreen(
                    walletAddress = registeredProfile.value!!.id,
                    pitchHash = pitchHash,
                    pitchName = support.name,
                    onWalletSelected = SurfpoolConnectAction(surfpoolSelection, surfpoolAddress),
                    onClose = DeckSupportedHandler(context, support, supportId, testSupportRefresh),
                    onBack = { supportId.value = null },
                )
            } else {
                // Without an active Surfpool wallet or a profile, support falls back to this
                // gateway dialog, and dismissing it clears supportId.
                SolanaSupportDialog(
                    deck = support,
                    gateway = gateway,
                    onDismiss = { supportId.value = null },
                )
            }
        }
    }
    }
}

/** A dialog's text and, when [flag] is given, the box that sets it. */
@Composable
private fun TextWithBox(text: String, flag: MutableState<Boolean>?, label: String) = Column {
    // The text is always shown; the checkbox row is added only when a flag is given.
    Text(text)
    // The checkbox writes straight into the caller's MutableState. Dialog text that reads the same
    // flag therefore updates as soon as the box is toggled.
    if (flag != null) Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(flag.value, { flag.value = it }); Text(label) }
}
