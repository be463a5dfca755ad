/*
 * Starts pitch registration from a name and contact pair. A registering flag guards against
 * overlapping runs, and any earlier error is cleared. RegisterPitchTask is then launched on the
 * given coroutine scope with every store and UI state it needs. The task also receives the
 * registering and registrationError states, so it can update them when the work finishes.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RegisterPitchAction(
    private val scope: CoroutineScope,
    private val registering: MutableState<Boolean>,
    private val registrationError: MutableState<String?>,
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val myPitches: MyPitchStore,
    private val context: Context,
    private val importedStore: ImportedPitchStore,
    private val registeredProfile: MutableState<RegisteredProfile?>,
    private val receivedManager: ReceivedDeckManager,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val receipts: MutableState<List<ReceivedPitch>>,
    private val contacts: MutableState<List<PitchContact>>,
    private val sampleStatus: MutableState<String?>,
    private val qrPitchId: MutableState<String?>,
    private val qrReturnPage: MutableState<String>,
    private val openId: MutableState<String?>,
    private val supportId: MutableState<String?>,
    private val page: MutableState<String>,
) : (String, String) -> Unit {
    override fun invoke(name: String, contact: String) {
        // A second call while a run is in progress returns at once, so a double tap cannot start
        // two registrations.
        if (isRegistering(registering)) return
        // The flag is set before launch, so the guard holds even before the coroutine starts
        // running.
        setRegistering(registering, true)
        setRegistrationError(registrationError, null)
        // The task is invoked with the launched coroutine's own scope as its argument.
        scope.launch { RegisterPitchTask(receivedStore, contactsStore, myPitches, context, name, contact, importedStore, registeredProfile, receivedManager, importedDecks, receipts, contacts, sampleStatus, qrPitchId, qrReturnPage, openId, supportId, page, registrationError, registering)(this) }
    }
}

private fun isRegistering(registering: MutableState<Boolean>) = registering.value

private fun setRegistering(registering: MutableState<Boolean>, value: Boolean) { registering.value = value }

private fun setRegistrationError(registrationError: MutableState<String?>, value: String?) { registrationError.value = value }
