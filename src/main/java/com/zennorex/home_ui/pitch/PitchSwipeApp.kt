/*
 * Builds the root Compose screen of the pitch app. It creates the stores, remembered state holders
 * and flow collections, and runs the effects that keep them current: an inbox poll, a contact
 * sync, a Surfpool backing fetch, NFC mode selection, and reloads after page changes or incoming
 * shares. Lifecycle start and stop events gate the inbox poll and bump the contact-sync retry
 * counter. The state objects and composition locals are handed to PitchSwipeScreens, so the
 * screens write into the same holders that key these effects. PitchSwipeAppStateNames exposes the
 * same kinds of holders as typed properties.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Sets up the app's state, its launched effects and the composition locals for its content.
@Composable
fun PitchSwipeApp(
    gateway: SolanaDevnetGateway,
    nfc: PitchNfcController,
    sharing: PitchShareController,
) {
    // Only the state object goes down to the screens; the delegated var is written locally by the
    // LocalOpenSolanaWallet callback, and the privacy pair below works the same way with
    // LocalOpenAccountPrivacy.
    val showWalletState = remember { mutableStateOf(false) }
    var showPitchWallet by showWalletState
    val showPrivacyState = remember { mutableStateOf(false) }
    var showAccountPrivacy by showPrivacyState

    // Each flow is collected into State, so a new emission recomposes this function;
    // confirmedSupport feeds LocalConfirmedSupport, and receipt, sharedReceipt and sharedContact
    // key the effects further down.
    val confirmedSupport by gateway.records.collectAsState()
    val nfcStatus by nfc.status.collectAsState()
    val receipt by nfc.received.collectAsState()
    val sharedReceipt by sharing.received.collectAsState()
    val sharedContact by sharing.contactReceived.collectAsState()
    val shareError by sharing.error.collectAsState()
    // Keyed on the gateway, so the reconciliation runs once per gateway instance and is cancelled
    // if this composable leaves the composition.
    LaunchedEffect(gateway) {
        gateway.reconcilePending()
    }

    val context = LocalContext.current
    // The shared scan of the event decks' devnet recipients adds every supporter's verified payment
    // to this phone's own records; summarizeSupportTraction collapses a payment seen by both.
    val sharedBacking = remember { DevnetBackingRepository(context) }
    // Collected so each refresh result rebuilds LocalConfirmedSupport, where the records of every
    // state are appended after the gateway's own.
    val sharedStates by sharedBacking.states.collectAsState()
    // refreshAll runs once, when the repository is first remembered; this function sets up no
    // periodic refresh.
    LaunchedEffect(sharedBacking) { sharedBacking.refreshAll() }
    val applicationContext = context.applicationContext
    // The remembered result is not kept; the call runs once per application context during
    // composition, and the effect below repeats it on the IO dispatcher.
    remember(applicationContext) { PitchAppearance.load(applicationContext) }
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { PitchAppearance.load(context.applicationContext) }
    }
    // Scope bound to this composition, handed to the screens so their handlers can launch work
    // that is cancelled when the app composable leaves.
    val scope = rememberCoroutineScope()
    val registrationStore = remember { RegistrationStore(context) }
    // Loaded synchronously once, on first composition; later changes come from the screens writing
    // this holder, and its id keys the inbox poll and the Surfpool selection.
    val registeredProfileState = remember { mutableStateOf(registrationStore.load()) }
    var registeredProfile by registeredProfileState
    val shareDeckTargetState = remember { mutableStateOf<DemoPitchDeck?>(null) }
    var shareDeckTarget by shareDeckTargetState
    val shareContactTargetState = remember { mutableStateOf<PitchContact?>(null) }
    var shareContactTarget by shareContactTargetState
    // Pending-share count from the server; the poll keeps it at zero while the app is stopped.
    val inboxPendingState = remember { mutableStateOf(0) }
    var pendingInboxCount by inboxPendingState
    // Neither saveable nor passed down: only the lifecycle observer writes it, and the inbox poll
    // reads it both as a key and inside its loop.
    var appResumed by remember { mutableStateOf(true) }
    // Because it is an effect key, writing a new value cancels the running poll and starts a fresh
    // one that fetches at once.
    val inboxRefreshState = remember { mutableStateOf(0) }
    var inboxRefreshRequest by inboxRefreshState
    // Poll the share inbox once a minute while the app is in the foreground.
    LaunchedEffect(registeredProfile?.id, appResumed, inboxRefreshRequest) {
        // Stopping zeroes the badge count and ends this run; a poll already in its loop also exits
        // at its next check.
        if (!appResumed) {
            pendingInboxCount = 0
            return@LaunchedEffect
        }
        // Without a stored credential nothing is polled and the last count is left as it was.
        val credential = registrationStore.credentialOrNull() ?: return@LaunchedEffect
        val client = ShareInboxClient(context, credential)
        // current() is checked before each fetch and again before the count is written, so a count
        // is only stored while the client still reports current and the app is resumed.
        while (appResumed && client.current()) {
            // Fetch failures are swallowed; the previous count stays and the next attempt comes
            // after the delay.
            runCatching { withContext(Dispatchers.IO) { client.fetchCount() } }
                .onSuccess { count ->
                    if (appResumed && client.current()) pendingInboxCount = count
                }
            // Sixty seconds between fetches; a key change cancels this delay, so a refresh request
            // or ON_START polls immediately.
            delay(60_000)
        }
    }

    // Rebuilt whenever the registered profile id changes, so each profile reads its own selection;
    // with no profile, orEmpty passes an empty id.
    val surfpoolSelection = remember(registeredProfile?.id) {
        SurfpoolSelection(context, registeredProfile?.id.orEmpty())
    }
    // The address and active holders are seeded from the selection and recreated with it on a
    // profile change, so values written under the previous profile are replaced by the new
    // selection's.
    val surfpoolAddress = remember(registeredProfile?.id) {
        mutableStateOf(surfpoolSelection.address)
    }
    val surfpoolActiveState = remember(registeredProfile?.id) {
        mutableStateOf(surfpoolSelection.active)
    }
    // Read here to key the backing fetch and to choose between testBacking and null for
    // LocalTestSupportBacking.
    val surfpoolActive by surfpoolActiveState
    val showSurfpool = remember { mutableStateOf(false) }
    val registering = remember { mutableStateOf(false) }
    val registrationError = remember { mutableStateOf<String?>(null) }
    // Private SharedPreferences file handed to the screens as decisions; this function itself
    // never reads it.
    val receivedDecisions = remember {
        context.getSharedPreferences("whole_deck_decisions", Context.MODE_PRIVATE)
    }
    val receivedStore = remember { ReceivedPitchStore(context) }
    val receivedManager = remember { ReceivedDeckManager(context) }
    // migrate runs once, when the store is first remembered, with the received pitches loaded at
    // that moment.
    val contactStore = remember {
        ContactsStore(context).also { it.migrate(receivedStore.load()) }
    }
    // Seeded from disk; the effects below reload it after sync, page changes and incoming shares
    // or receipts.
    val contactsState = remember { mutableStateOf(contactStore.load()) }
    var contacts by contactsState
    val loadingSample = remember { mutableStateOf(false) }
    val sampleStatus = remember { mutableStateOf<String?>(null) }
    // Status text for the screens; every sync run for a registered user overwrites it.
    val contactsSyncStatusState = remember { mutableStateOf("Saved on phone") }
    var contactSyncMessage by contactsSyncStatusState
    // Bumped on each ON_START and writable by the screens; as a key it restarts both the contact
    // sync and the backing fetch.
    val contactsSyncAttemptState = remember { mutableStateOf(0) }
    var contactRetryAttempt by contactsSyncAttemptState
    // Serializes sync runs: a relaunched effect waits here until the previous run has left
    // withLock, since blocking IO may keep running after cancellation.
    val contactSyncMutex = remember { Mutex() }

    // The observer is re-registered only when the lifecycle object changes, and onDispose removes
    // it so it does not outlive this composition.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Returning to the foreground resumes polling, bumps the retry counter so contacts
                // sync again, and clears both share targets.
                Lifecycle.Event.ON_START -> {
                    appResumed = true
                    contactRetryAttempt += 1
                    shareDeckTarget = null
                    shareContactTarget = null
                }
                // Stopping only ends the inbox poll; the other state stays as it was.
                Lifecycle.Event.ON_STOP -> appResumed = false
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Only one contact sync runs at a time; failures keep the local copy and offer a retry.
    LaunchedEffect(contacts, registeredProfile, contactRetryAttempt) {
        // Unregistered users are never synced, and the status text keeps its previous value.
        if (registeredProfile == null) return@LaunchedEffect
        // Set before taking the lock, so the message shows while an earlier sync is still
        // finishing.
        contactSyncMessage = "Syncing contacts…"
        contactSyncMutex.withLock {
            try {
                // Blocking sync work runs off the main thread. The list is then reloaded from the
                // store, and because contacts is a key of this effect, assigning a list that is
                // not equal to the old one relaunches the sync once more.
                withContext(Dispatchers.IO) { loadAndSyncContacts(context) }
                contacts = contactStore.load()
                contactSyncMessage = "Saved to server"
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Either way the local list is kept; the message names a pending deletion when
                // clearPending is set, and the retry comes from the next key change or ON_START.
                contactSyncMessage = if (contactStore.clearPending) "Contact deletion pending • Retry sync" else "Saved on phone • Retry sync"
            }
        }
    }
    // The holders from here to the error state carry delete-confirmation choices and progress;
    // this function creates them and passes them on without reading them.
    val deckPendingDeletion = remember { mutableStateOf<DemoPitchDeck?>(null) }
    val deleteContactsWithDeck = remember { mutableStateOf(false) }
    val deleteDownloadedDecksWithBusiness = remember { mutableStateOf(false) }
    val deleteAllContacts = remember { mutableStateOf(false) }
    val deleteAllDownloadedDecks = remember { mutableStateOf(false) }
    val deletionInProgress = remember { mutableStateOf(false) }
    val downloadedActionError = remember { mutableStateOf<String?>(null) }
    val fileImportStore = remember { ImportedPitchStore(context) }
    val myPitches = remember { MyPitchStore(context) }
    val importedDecksState = remember { mutableStateOf<List<DemoPitchDeck>>(emptyList()) }
    var importedDecks by importedDecksState
    // rememberSaveable keeps this id, the page, transfer mode, beam flag, selection and navigation
    // ids across activity recreation; the plain remember holders start over.
    val importedOpenIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var importedOpenId by importedOpenIdState
    val importedMessage = remember { mutableStateOf<String?>(null) }
    val receiptsState = remember { mutableStateOf(receivedStore.load()) }
    var received by receiptsState
    // Pages are plain strings; this function compares against DECKS, CONTACTS, BEAM and HARDWARE.
    val pageState = rememberSaveable { mutableStateOf("DECKS") }
    var page by pageState
    val transferModeState = rememberSaveable { mutableStateOf(PitchNfcController.Mode.OFF) }
    var transferMode by transferModeState
    val beamActiveState = rememberSaveable { mutableStateOf(false) }
    var beamActive by beamActiveState
    // The initial selection is the store's active pitch id, or an empty string when none is set.
    val selectedIdState = rememberSaveable { mutableStateOf(myPitches.activeId.orEmpty()) }
    var selectedId by selectedIdState
    val openIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var openId by openIdState
    val qrPitchId = rememberSaveable { mutableStateOf<String?>(null) }
    val qrReturnPage = rememberSaveable { mutableStateOf("DECKS") }
    val walletPitchId = rememberSaveable { mutableStateOf<String?>(null) }
    val contributionId = rememberSaveable { mutableStateOf<String?>(null) }
    val supportIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var supportId by supportIdState
    // Cache of backing snapshots keyed by deck id. New results are merged over it, so decks
    // missing from a fetch keep their last snapshot: {a→1, b→2} + {b→3} gives {a→1, b→3}.
    var testBacking by remember { mutableStateOf<Map<String, DeckBackingDisplay>>(emptyMap()) }
    // Screens can bump this counter to force a new backing fetch.
    val testSupportRefreshState = remember { mutableStateOf(0) }
    val testSupportRefresh by testSupportRefreshState
    // While Surfpool is active, fetch backing snapshots for every imported deck in parallel.
    LaunchedEffect(
        importedDecks,
        surfpoolActive,
        contactRetryAttempt,
        testSupportRefresh,
        page,
        openId,
        importedOpenId,
    ) {
        // With Surfpool off the cache is left untouched, but LocalTestSupportBacking receives
        // null.
        if (surfpoolActive) {
            // One IO task per deck, all awaited together; a null result is filtered out, so that
            // deck's cached snapshot stays as it was.
            val updates = importedDecks.map { deck ->
                async(Dispatchers.IO) { fetchDeckBacking(fileImportStore, deck) }
            }.awaitAll().filterNotNull().toMap()
            testBacking = testBacking + updates
        }
    }
    // allDecks is just the imported decks; it feeds the NFC send check, the open-deck lookup and
    // the catalog match for receipts.
    val allDecks = importedDecks
    // Received pitches that are not the user's own, shown with their known deck.
    val notOwnedReceipts = received.filterNot { myPitches.ownedIds.contains(it.id) }
    // A receipt whose id has no imported deck is dropped. A stored business card replaces the
    // deck's card, while a receipt without one keeps the catalog card.
    val savedDecks = notOwnedReceipts.mapNotNull { stored ->
            val catalogEntry = allDecks.firstOrNull { it.id == stored.id }
            catalogEntry?.copy(businessCard = stored.businessCard ?: catalogEntry.businessCard)
        }
    // Received copies come first, so when an id is both saved and imported, the copy carrying the
    // received business card is the one opened.
    val openDeck = (savedDecks + allDecks).firstOrNull { it.id == openId }

    // Every page switch reloads imported decks on IO and the received and contact lists from their
    // stores, so changes made on one page show on the next.
    LaunchedEffect(page) {
        importedDecks = withContext(Dispatchers.IO) { fileImportStore.load() }
        received = receivedStore.load()
        contacts = contactStore.load()
    }
    LaunchedEffect(sharedContact) {
        // Reloads contacts and shows the Contacts page, then acknowledges the shared contact.
        if (sharedContact != null) {
            contacts = contactStore.load()
            page = "CONTACTS"
            sharing.acknowledgeContact()
        }
    }
    LaunchedEffect(sharedReceipt) {
        // An incoming shared deck reloads all three lists, closes the support and deck screens,
        // acknowledges the NFC receipt and stops beaming before switching to Decks.
        sharedReceipt?.let { shared ->
            importedDecks = withContext(Dispatchers.IO) { fileImportStore.load() }
            received = receivedStore.load()
            contacts = contactStore.load()
            supportId = null
            openId = null
            nfc.acknowledgeReceipt()
            page = "DECKS"
            beamActive = false
            // The shared deck becomes the outgoing selection, with any open deck or support screen
            // closed.
            selectedId = shared.id
        }
    }
    // NFC only sends or receives on the Beam page with no deck or support screen open.
    LaunchedEffect(page, openId, supportId, transferMode, beamActive, selectedId, allDecks, registeredProfile) {
        // The outgoing pitch is updated on every key change, even when the mode computed below is
        // OFF.
        nfc.selectOutgoing(selectedId)
        nfc.setMode(
            if (registeredProfile != null && page == "BEAM" && openId == null && supportId == null && beamActive) {
                // Receiving needs no deck, but sending needs the selected id among allDecks; for
                // example, if the selected deck was deleted, the mode falls back to OFF.
                if (transferMode == PitchNfcController.Mode.RECEIVE) {
                    PitchNfcController.Mode.RECEIVE
                } else if (allDecks.any { it.id == selectedId }) {
                    transferMode
                } else {
                    PitchNfcController.Mode.OFF
                }
            } else {
                PitchNfcController.Mode.OFF
            }
        )
    }
    // Turns NFC off when this composable leaves the composition or the controller instance
    // changes, whatever mode the effect above last set.
    DisposableEffect(nfc) {
        onDispose { nfc.setMode(PitchNfcController.Mode.OFF) }
    }
    LaunchedEffect(receipt) {
        // A completed NFC receipt reloads decks, receipts and contacts and ends beaming; unlike
        // the shared-deck path, it leaves the page and the selection alone.
        if (receipt != null) {
            importedDecks = withContext(Dispatchers.IO) { fileImportStore.load() }
            received = receivedStore.load()
            contacts = contactStore.load()
            beamActive = false
        }
    }

    // These values reach any descendant without parameters; the lambdas write state that is owned
    // by this function.
    CompositionLocalProvider(
        LocalTestSupportBacking provides if (surfpoolActive) testBacking else null,
        LocalOpenHardware provides {
            // Clears both open deck ids before switching to the HARDWARE page.
            openId = null
            importedOpenId = null
            page = "HARDWARE"
        },
        LocalConfirmedSupport provides confirmedSupport + sharedStates.values.flatMap { it.records },
        LocalOpenSolanaWallet provides { showPitchWallet = true },
        LocalOpenAccountPrivacy provides { showAccountPrivacy = true },
    ) {
        // A dark Material palette built from PitchColors applies to every screen below.
        MaterialTheme(
            colors = darkColors(
                primary = PitchColors.accent,
                secondary = PitchColors.success,
                background = PitchColors.background,
                surface = PitchColors.panel,
                onPrimary = PitchColors.night,
                onSurface = PitchColors.body,
            ),
        ) {
            // State objects, not plain values, are passed so the screens can write back into the
            // holders that key the effects above.
            PitchSwipeScreens(
                gateway = gateway,
                nfc = nfc,
                sharing = sharing,
                scope = scope,
                context = context,
                page = pageState,
                allDecks = allDecks,
                savedDecks = savedDecks,
                openDeck = openDeck,
                openId = openIdState,
                selectedId = selectedIdState,
                importedOpenId = importedOpenIdState,
                qrPitchId = qrPitchId,
                qrReturnPage = qrReturnPage,
                walletPitchId = walletPitchId,
                donationId = contributionId,
                supportId = supportIdState,
                shareDeckTarget = shareDeckTargetState,
                shareContactTarget = shareContactTargetState,
                registeredProfile = registeredProfileState,
                registering = registering,
                registrationError = registrationError,
                myPitches = myPitches,
                receivedStore = receivedStore,
                contactsStore = contactStore,
                importedStore = fileImportStore,
                receivedManager = receivedManager,
                decisions = receivedDecisions,
                importedDecks = importedDecksState,
                receipts = receiptsState,
                contacts = contactsState,
                contactsSyncStatus = contactsSyncStatusState,
                contactsSyncAttempt = contactsSyncAttemptState,
                sampleStatus = sampleStatus,
                samplesBusy = loadingSample,
                transferMode = transferModeState,
                beamActive = beamActiveState,
                inboxPending = inboxPendingState,
                inboxRefresh = inboxRefreshState,
                deletePitch = deckPendingDeletion,
                alsoClearLinkedContacts = deleteContactsWithDeck,
                alsoClearLinkedDecks = deleteDownloadedDecksWithBusiness,
                clearContacts = deleteAllContacts,
                clearReceived = deleteAllDownloadedDecks,
                deleting = deletionInProgress,
                collectionError = downloadedActionError,
                importedMessage = importedMessage,
                showWallet = showWalletState,
                showPrivacy = showPrivacyState,
                showSurfpool = showSurfpool,
                surfpoolSelection = surfpoolSelection,
                surfpoolAddress = surfpoolAddress,
                surfpoolActive = surfpoolActiveState,
                testSupportRefresh = testSupportRefreshState,
            )
        }
    }
}

/** The app's state holders under the names the page switch uses. */
@Suppress("unused")
private class PitchSwipeAppStateNames(
    private val showWalletState: MutableState<Boolean>,
    private val showPrivacyState: MutableState<Boolean>,
    private val registeredProfileState: MutableState<RegisteredProfile?>,
    private val shareDeckTargetState: MutableState<DemoPitchDeck?>,
    private val shareContactTargetState: MutableState<PitchContact?>,
    private val inboxPendingState: MutableState<Int>,
    private val appForegroundState: MutableState<Boolean>,
    private val inboxRefreshState: MutableState<Int>,
    private val surfpoolAddressState: MutableState<String>,
    private val surfpoolActiveState: MutableState<Boolean>,
    private val showSurfpoolState: MutableState<Boolean>,
    private val registeringState: MutableState<Boolean>,
    private val registrationErrorState: MutableState<String?>,
    private val contactsState: MutableState<List<PitchContact>>,
    private val samplesBusyState: MutableState<Boolean>,
    private val sampleStatusState: MutableState<String?>,
    private val contactsSyncStatusState: MutableState<String?>,
    private val contactsSyncAttemptState: MutableState<Int>,
    private val deletePitchState: MutableState<DemoPitchDeck?>,
    private val alsoClearLinkedContactsState: MutableState<Boolean>,
    private val alsoClearLinkedDecksState: MutableState<Boolean>,
    private val clearContactsState: MutableState<Boolean>,
    private val clearReceivedState: MutableState<Boolean>,
    private val deletingState: MutableState<Boolean>,
    private val collectionErrorState: MutableState<String?>,
    private val importedDecksState: MutableState<List<DemoPitchDeck>>,
    private val importedOpenIdState: MutableState<String?>,
    private val importedMessageState: MutableState<String?>,
    private val receiptsState: MutableState<List<ReceivedPitch>>,
    private val pageState: MutableState<String>,
    private val transferModeState: MutableState<PitchNfcController.Mode>,
    private val beamActiveState: MutableState<Boolean>,
    private val selectedIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val qrPitchIdState: MutableState<String?>,
    private val qrReturnPageState: MutableState<String>,
    private val walletPitchIdState: MutableState<String?>,
    private val donationIdState: MutableState<String?>,
    private val supportIdState: MutableState<String?>,
    private val testBackingState: MutableState<Map<String, DeckBackingDisplay>>,
    private val testSupportRefreshState: MutableState<Int>,
    private val confirmedSupportState: State<List<ConfirmedSupport>>,
    private val nfcStatusState: State<String>,
    private val receiptState: State<PitchNfcController.Receipt?>,
    private val sharedReceiptState: State<ReceivedPitch?>,
    private val sharedContactState: State<String?>,
    private val shareErrorState: State<String?>,
) {
    // Getter and setter helpers for the Compose state values behind the pitch swipe screen's
    // wallet, privacy, sharing, registration, contact, inbox and test panels.

    private var showWallet: Boolean
        get() = showWalletState.value
        set(value) { showWalletState.value = value }

    private var showPrivacy: Boolean
        get() = showPrivacyState.value
        set(value) { showPrivacyState.value = value }

    // The read-only properties wrap State from collected flows, so they can be read but never
    // assigned.
    private val confirmedSupport: List<ConfirmedSupport> get() = confirmedSupportState.value

    private val nfcStatus: String get() = nfcStatusState.value

    private val receipt: PitchNfcController.Receipt? get() = receiptState.value

    private val sharedReceipt: ReceivedPitch? get() = sharedReceiptState.value

    private val sharedContact: String? get() = sharedContactState.value

    private val shareError: String? get() = shareErrorState.value

    private var registeredProfile: RegisteredProfile?
        get() = registeredProfileState.value
        set(value) { registeredProfileState.value = value }

    private var shareDeckTarget: DemoPitchDeck?
        get() = shareDeckTargetState.value
        set(value) { shareDeckTargetState.value = value }

    private var shareContactTarget: PitchContact?
        get() = shareContactTargetState.value
        set(value) { shareContactTargetState.value = value }

    private var inboxPending: Int
        get() = inboxPendingState.value
        set(value) { inboxPendingState.value = value }

    // PitchSwipeApp keeps this flag in its local appResumed and does not pass it to the screens.
    private var appForeground: Boolean
        get() = appForegroundState.value
        set(value) { appForegroundState.value = value }

    // When this wraps PitchSwipeApp's refresh holder, writing a different value restarts the inbox
    // poll, because that value is an effect key.
    private var inboxRefresh: Int
        get() = inboxRefreshState.value
        set(value) { inboxRefreshState.value = value }

    private var surfpoolAddress: String
        get() = surfpoolAddressState.value
        set(value) { surfpoolAddressState.value = value }

    private var surfpoolActive: Boolean
        get() = surfpoolActiveState.value
        set(value) { surfpoolActiveState.value = value }

    private var showSurfpool: Boolean
        get() = showSurfpoolState.value
        set(value) { showSurfpoolState.value = value }

    private var registering: Boolean
        get() = registeringState.value
        set(value) { registeringState.value = value }

    private var registrationError: String?
        get() = registrationErrorState.value
        set(value) { registrationErrorState.value = value }

    // When this wraps PitchSwipeApp's contacts holder, assigning a list that is not equal to the
    // current one restarts the contact sync, because contacts is one of its keys.
    private var contacts: List<PitchContact>
        get() = contactsState.value
        set(value) { contactsState.value = value }

    private var samplesBusy: Boolean
        get() = samplesBusyState.value
        set(value) { samplesBusyState.value = value }

    private var sampleStatus: String?
        get() = sampleStatusState.value
        set(value) { sampleStatusState.value = value }

    private var contactsSyncStatus: String?
        get() = contactsSyncStatusState.value
        set(value) { contactsSyncStatusState.value = value }

    private var contactsSyncAttempt: Int
        get() = contactsSyncAttemptState.value
        set(value) { contactsSyncAttemptState.value = value }

    private var deletePitch: DemoPitchDeck?
        get() = deletePitchState.value
        set(value) { deletePitchState.value = value }

    private var alsoClearLinkedContacts: Boolean
        get() = alsoClearLinkedContactsState.value
        set(value) { alsoClearLinkedContactsState.value = value }

    private var alsoClearLinkedDecks: Boolean
        get() = alsoClearLinkedDecksState.value
        set(value) { alsoClearLinkedDecksState.value = value }

    private var clearContacts: Boolean
        get() = clearContactsState.value
        set(value) { clearContactsState.value = value }

    private var clearReceived: Boolean
        get() = clearReceivedState.value
        set(value) { clearReceivedState.value = value }

    private var deleting: Boolean
        get() = deletingState.value
        set(value) { deletingState.value = value }

    private var collectionError: String?
        get() = collectionErrorState.value
        set(value) { collectionErrorState.value = value }

    private var importedDecks: List<DemoPitchDeck>
        get() = importedDecksState.value
        set(value) { importedDecksState.value = value }

    private var importedOpenId: String?
        get() = importedOpenIdState.value
        set(value) { importedOpenIdState.value = value }

    private var importedMessage: String?
        get() = importedMessageState.value
        set(value) { importedMessageState.value = value }

    private var receipts: List<ReceivedPitch>
        get() = receiptsState.value
        set(value) { receiptsState.value = value }

    // Holds one of the page names PitchSwipeApp compares against, such as DECKS or BEAM.
    private var page: String
        get() = pageState.value
        set(value) { pageState.value = value }

    // On its own, setting a send or receive mode does not start NFC; PitchSwipeApp only applies it
    // on the Beam page with beaming active.
    private var transferMode: PitchNfcController.Mode
        get() = transferModeState.value
        set(value) { transferModeState.value = value }

    private var beamActive: Boolean
        get() = beamActiveState.value
        set(value) { beamActiveState.value = value }

    private var selectedId: String?
        get() = selectedIdState.value
        set(value) { selectedIdState.value = value }

    // Setting an id opens that deck only if it matches a received or imported deck; a non-null
    // value also keeps NFC off.
    private var openId: String?
        get() = openIdState.value
        set(value) { openIdState.value = value }

    private var qrPitchId: String?
        get() = qrPitchIdState.value
        set(value) { qrPitchIdState.value = value }

    private var qrReturnPage: String
        get() = qrReturnPageState.value
        set(value) { qrReturnPageState.value = value }

    private var walletPitchId: String?
        get() = walletPitchIdState.value
        set(value) { walletPitchIdState.value = value }

    private var donationId: String?
        get() = donationIdState.value
        set(value) { donationIdState.value = value }

    private var supportId: String?
        get() = supportIdState.value
        set(value) { supportIdState.value = value }

    // Assigning replaces the whole map; to keep older snapshots, merge with the current value the
    // way the backing fetch does.
    private var testBacking: Map<String, DeckBackingDisplay>
        get() = testBackingState.value
        set(value) { testBackingState.value = value }

    // In PitchSwipeApp this counter keys the backing fetch, so writing a new value there triggers
    // another fetch while Surfpool is active.
    private var testSupportRefresh: Int
        get() = testSupportRefreshState.value
        set(value) { testSupportRefreshState.value = value }
}
