/*
 * Drives the outgoing and incoming sharing of pitches and contacts for one activity, and publishes
 * the results through three state flows that the UI observes and clears. Outgoing shares go
 * through send, which builds a link off the main thread and opens a system chooser. Incoming links
 * arrive through onIntent, which redeems and saves them, then publishes either a stored pitch or a
 * contact name. Both paths run in the activity's lifecycleScope and report failures as a message
 * in error.
 */
package com.zennorex.home_ui.pitch

import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PitchShareController(
    private val activity: ComponentActivity
) {
    private val mutableReceived = MutableStateFlow<ReceivedPitch?>(null)
    private val mutableContactReceived = MutableStateFlow<String?>(null)
    private val mutableError = MutableStateFlow<String?>(null)
    private var incomingJob: Job? = null
    /**
     * Only one outgoing share runs at a time, because send ignores new calls while this job is
     * still active.
     */
    private var sharingJob: Job? = null

    val received: StateFlow<ReceivedPitch?> = mutableReceived.asStateFlow()
    val contactReceived: StateFlow<String?> = mutableContactReceived.asStateFlow()
    val error: StateFlow<String?> = mutableError.asStateFlow()
    fun share(deck: DemoPitchDeck) = send("Share pitch + contact") {
        SharingClient(activity).createPitch(deck)
    }

    // The owner comes from a "profile:" id, or else from the owner of the
    // contact's first deck.
    fun shareContact(contact: PitchContact) = send("Share contact") {
        val client = SharingClient(activity)
        val owner = if (contact.id.startsWith("profile:")) {
            contact.id.removePrefix("profile:")
        } else {
            // The error call throws here, but since this runs inside send's create block, its
            // message lands in the error flow instead of crashing.
            contact.deckIds.firstOrNull()
                ?.let(client::ownerForPitch)
                ?: error("This contact has no registered owner. Ask them to share their updated QR.")
        }
        client.create(owner, "contact")
    }

    private fun send(title: String, create: () -> String) {
        if (sharingJob?.isActive == true) return
        mutableError.value = null
        sharingJob = activity.lifecycleScope.launch {
            try {
                val link = withContext(Dispatchers.IO) { create() }
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        "Open this in PitchSwipe or scan the link to receive it.\n\n$link"
                    )
                // Excluding this activity's own component keeps the app from offering itself as a
                // share target.
                val chooser = Intent.createChooser(send, title).putExtra(
                    Intent.EXTRA_EXCLUDE_COMPONENTS,
                    arrayOf(ComponentName(activity, activity.javaClass))
                )
                activity.startActivity(chooser)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that lifecycle teardown still stops the coroutine;
                // only other failures become user-facing messages.
                throw e
            } catch (e: Exception) {
                mutableError.value = e.message ?: "Could not share. Try again."
            }
        }
    }

    fun onIntent(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW &&
            intent?.action != Intent.ACTION_SEND
        ) return
        val text = if (intent.action == Intent.ACTION_VIEW) {
            intent.dataString
        } else {
            intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
        }
        // Text without a usable link sets an error and returns before any job starts, so a redeem
        // that is already running is left untouched.
        val link = text?.let(SharingClient::sharedText) ?: run {
            mutableError.value = "Use a current PitchSwipe sharing link. Ask the sender to share again from the updated app."
            return
        }
        // A newer incoming share replaces any redeem still in progress.
        incomingJob?.cancel()
        incomingJob = activity.lifecycleScope.launch {
            try {
                val bundle = withContext(Dispatchers.IO) {
                    val client = SharingClient(activity)
                    client.redeem(link).also { shared ->
                        client.save(shared)
                    }
                }
                // The saved deck is read back from the store by id; if no entry matches, first
                // throws and the catch reports that message.
                bundle.deck?.let { deck ->
                    mutableReceived.value = ReceivedPitchStore(activity)
                        .load().first { it.id == deck.id }
                } ?: run {
                    mutableContactReceived.value = bundle.profile.name
                }
                mutableError.value = null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                mutableError.value = e.message ?: "Could not receive this share. Try again."
            }
        }
    }

    fun acknowledgeReceived() {
        mutableReceived.value = null
    }

    fun acknowledgeContact() {
        mutableContactReceived.value = null
    }

    /**
     * This only clears the received pitch; the contact and error values are kept.
     */
    fun cancel() = acknowledgeReceived()

    fun dismiss() {
        mutableError.value = null
    }
}
