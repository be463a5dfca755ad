/*
 * Registers the user's profile, refreshes local pitch data and moves to the QR page. Registration
 * runs on the IO dispatcher and attaches the hash of the active pitch's saved hosted link once
 * that link has been verified against the stored deck bytes. Samples, imported decks, receipts and
 * contacts are then loaded into Compose state. Cancellation is rethrown, other failures become a
 * message, and the registering flag is always cleared.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Private overload that registers with the profile's own name and contact and the given hash.
 */
private suspend fun registerPitchProfile(
    context: Context,
    current: RegisteredProfile,
    hash: String,
): RegisteredProfile =
    ProfileClient().register(context, current.name, current.contact, hash)

suspend fun registerPitchProfile(
  receivedStore: ReceivedPitchStore,
  contactsStore: ContactsStore,
  myPitches: MyPitchStore,
  context: Context,
  name: String,
  contact: String,
  importedStore: ImportedPitchStore,
  registeredProfile: MutableState<RegisteredProfile?>,
  receivedManager: ReceivedDeckManager,
  importedDecks: MutableState<List<DemoPitchDeck>>,
  receipts: MutableState<List<ReceivedPitch>>,
  contacts: MutableState<List<PitchContact>>,
  sampleStatus: MutableState<String?>,
  qrPitchId: MutableState<String?>,
  qrReturnPage: MutableState<String>,
  openId: MutableState<String?>,
  supportId: MutableState<String?>,
  page: MutableState<String>,
  registrationError: MutableState<String?>,
  registering: MutableState<Boolean>
) {
  try {
    val profile =
      withContext(Dispatchers.IO) {
        val activeId = myPitches.activeId
        // With no active pitch or no saved link, the hash is null and registration goes ahead
        // without one; if verify throws, ProfileClient is never called and the outer catch reports
        // the error.
        val hostedHash =
          activeId
            ?.let { HostedPitchConfig.savedLink(context, it) }
            ?.also { link ->
              ImportedDeckLinkCodec.verify(
                HostedPitchConfig.BASE_URL,
                link.url,
                importedStore.readBytes(activeId)
              )
            }
            ?.sha256
        ProfileClient().register(context, name, contact, hostedHash)
      }
    registeredProfile.value = profile
    // Sample loading failures do not undo the registration; the user is told to retry instead.
    try {
      withContext(Dispatchers.IO) { receivedManager.loadSamples() }
      importedDecks.value = withContext(Dispatchers.IO) { importedStore.load() }
      // Receipts and contacts are read on the caller's dispatcher, unlike the two loads above.
      receipts.value = receivedStore.load()
      contacts.value = contactsStore.load()
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      sampleStatus.value = "Registered. Tap Add Demo Pitches in Decks to retry loading examples."
    }
    // Navigation to the QR page happens whether or not the samples loaded; it prefers the active
    // pitch and returns to BEAM.
    pitchSwipeAppGoQr(
      myPitches = myPitches,
      qrPitchIdState = qrPitchId,
      qrReturnPageState = qrReturnPage,
      openIdState = openId,
      supportIdState = supportId,
      pageState = page,
      preferredPitchId = myPitches.activeId,
      returnPage = "BEAM"
    )
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    registrationError.value = error.message ?: "Could not register. Please try again."
  } finally {
    registering.value = false
  }
}
