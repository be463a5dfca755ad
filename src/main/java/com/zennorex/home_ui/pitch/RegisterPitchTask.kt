/*
 * Wraps one profile registration as a suspend function object that RegisterPitchAction launches.
 * It holds the name, contact, stores, context and every state holder that registerPitchProfile
 * updates. Each invocation runs registerPitchProfile with these same captured values, so running
 * it again repeats the registration with the same name and contact.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** The registration run that RegisterPitchAction launches: registerPitchProfile with its state. */
internal class RegisterPitchTask(
    private val receivedStore: ReceivedPitchStore,
    private val contactsStore: ContactsStore,
    private val myPitches: MyPitchStore,
    private val context: Context,
    private val name: String,
    private val contact: String,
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
    private val registrationError: MutableState<String?>,
    private val registering: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The holders are passed by reference, so registerPitchProfile's writes to page, errors, the
     * registering flag and the lists reach the screen that owns them.
     */
    override suspend fun invoke(scope: CoroutineScope) = registerPitchProfile(
        receivedStore, contactsStore, myPitches, context, name, contact, importedStore, registeredProfile, receivedManager,
        importedDecks, receipts, contacts, sampleStatus, qrPitchId, qrReturnPage, openId, supportId, page, registrationError,
        registering,
    )
}
