package com.zennorex.home_ui.pitch

// Getter and setter helpers for the Compose state values behind the pitch swipe screen's
// wallet, privacy, sharing, registration, contact, inbox and test panels.

private var showWallet: Boolean
    get() = showWalletState.value
    set(value) { showWalletState.value = value }

/**
 * Each getter reads the holder's value on every access rather than caching it, so a read always
 * reflects the latest write, whether it came through this property or went to the holder directly.
 */
private var showPrivacy: Boolean
    get() = showPrivacyState.value
    set(value) { showPrivacyState.value = value }

/**
 * No setter is declared for this group of properties, so code here cannot assign them. They change
 * only when confirmedSupportState and the other holders behind them are written directly.
 */
private val confirmedSupport: List<ConfirmedSupport> get() = confirmedSupportState.value

private val nfcStatus: String get() = nfcStatusState.value

private val receipt: PitchNfcController.Receipt? get() = receiptState.value

private val sharedReceipt: ReceivedPitch? get() = sharedReceiptState.value

private val sharedContact: String? get() = sharedContactState.value

private val shareError: String? get() = shareErrorState.value

/**
 * The setter assigns the holder's value and nothing else. The property keeps no value of its own,
 * so the holder is the only source of truth.
 */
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

private var appForeground: Boolean
    get() = appForegroundState.value
    set(value) { appForegroundState.value = value }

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

/**
 * Assigning replaces the whole list in the holder. Callers that add or remove a contact must build
 * a new list from the current one.
 */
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

/**
 * The same holds for importedDecks: assignment swaps the entire list rather than appending.
 */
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

/**
 * page and qrReturnPage are non-nullable strings, so the holder must always contain a value,
 * unlike the nullable ids below.
 */
private var page: String
    get() = pageState.value
    set(value) { pageState.value = value }

private var transferMode: PitchNfcController.Mode
    get() = transferModeState.value
    set(value) { transferModeState.value = value }

private var beamActive: Boolean
    get() = beamActiveState.value
    set(value) { beamActiveState.value = value }

/**
 * Nullable ids pass null straight through to the holder, so clearing a selection is just assigning
 * null.
 */
private var selectedId: String?
    get() = selectedIdState.value
    set(value) { selectedIdState.value = value }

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

/**
 * Assignment replaces the entire map. The setter does not merge new entries with the previous
 * ones.
 */
private var testBacking: Map<String, DeckBackingDisplay>
    get() = testBackingState.value
    set(value) { testBackingState.value = value }

private var testSupportRefresh: Int
    get() = testSupportRefreshState.value
    set(value) { testSupportRefreshState.value = value }
