/*
 * Runs tap-to-share of pitches over NFC for one Activity, in four modes: off, send, receive, and
 * sync, where sync both sends and receives. Lifecycle callbacks, mode changes, pitch changes and
 * NFC adapter broadcasts all bump a generation counter and call configure, which tears everything
 * down and rebuilds it for the current mode. Send and sync first upload the pitch on an IO
 * coroutine and only then publish the prepared payload through PitchNfcBroadcast; receive and sync
 * read the other phone with reader mode. Received bytes are redeemed through SharingClient, saved,
 * and surfaced through the status and received flows, with stale sessions dropped by comparing
 * generation.
 */
package com.zennorex.home_ui.pitch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Drives NFC send, receive and sync for the Activity it is attached to. */
@Suppress("DEPRECATION")
class PitchNfcController(private val activity: ComponentActivity) : DefaultLifecycleObserver {

    /**
     * OFF stops all NFC work; SEND publishes a payload for card emulation; RECEIVE reads another
     * phone in reader mode; SYNC switches between both roles and exchanges pitches in one tap.
     */
    enum class Mode {
        OFF,
        SEND,
        SYNC,
        RECEIVE,
    }

    /**
     * Emitted at most once per deck id between mode changes; decision is taken from the copy
     * stored before this save, so it is null for a pitch not saved before.
     */
    data class Receipt(
        val pitchId: String,
        val alreadySaved: Boolean,
        val decision: String? = null,
    )

    /**
     * Null on phones without NFC; configure checks this before touching reader mode.
     */
    private val adapter = NfcAdapter.getDefaultAdapter(activity)
    private val store = ReceivedPitchStore(activity)
    private val _status = MutableStateFlow("NFC off")
    private val _received = MutableStateFlow<Receipt?>(null)
    val status: StateFlow<String> = _status.asStateFlow()
    val received: StateFlow<Receipt?> = _received.asStateFlow()

    @Volatile private var mode = Mode.OFF
    @Volatile private var outgoing: String = "SV-088"

    /**
     * Set only after an upload finishes for the still-current generation, and cleared on every
     * configure, so a payload never outlives the mode or pitch it was built for.
     */
    @Volatile private var preparedPayload: ByteArray? = null
    private var prepareJob: Job? = null

    // Bumped on every state change; asynchronous work compares it against the
    // session it started with to detect that it has been cancelled.
    @Volatile private var generation = 0
    @Volatile private var resumed = false
    /**
     * Lets only one transfer run at a time, whether it comes from the reader callback or from a
     * pitch handed over during card emulation.
     */
    private val reading = AtomicBoolean(false)
    @Volatile private var syncJob: Job? = null
    /**
     * Deck ids already reported this session; setMode clears it, so a repeat tap after a mode
     * change is reported again.
     */
    private val seenThisSession = mutableSetOf<String>()
    private var receiverRegistered = false
    /**
     * Reconfigures when NFC is toggled in settings, so the status leaves "Turn on NFC" once the
     * adapter comes back; events while paused are ignored.
     */
    private val adapterChanges = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED && resumed) {
                generation++
                configure()
            }
        }
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    fun selectOutgoing(id: String) {
        // Ids that are neither deck ids nor "IMPORT-" plus 16 lowercase hex digits are dropped
        // silently.
        if (id !in PitchNfcProtocol.deckIds &&
            !Regex("IMPORT-[0-9a-f]{16}").matches(id)
        ) return
        if (outgoing == id) return
        outgoing = id
        // A new pitch invalidates the payload being sent, so a new one is prepared. Sync always
        // sends the active My Pitch, so it goes on.
        if (mode == Mode.SEND) {
            generation++
            configure()
        }
    }

    /**
     * With restart set, the same mode is rebuilt anyway, which also clears the per-session
     * duplicate set.
     */
    fun setMode(value: Mode, restart: Boolean = false) {
        if (mode == value && !restart) return
        generation++
        synchronized(seenThisSession) { seenThisSession.clear() }
        mode = value
        configure()
    }

    fun acknowledgeReceipt() {
        _received.value = null
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
        if (adapter != null && !receiverRegistered) {
            val filter = IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            // From API 33 a runtime receiver must declare whether it is exported; exported is
            // needed to get this system broadcast.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(adapterChanges, filter, Context.RECEIVER_EXPORTED)
            } else {
                activity.registerReceiver(adapterChanges, filter)
            }
            // The flag keeps a second resume from registering the receiver twice and makes
            // unregistering safe to repeat.
            receiverRegistered = true
        }
        configure()
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
        // The bump makes any running transfer or upload see itself as stale; configure then shuts
        // NFC down because resumed is false.
        generation++
        unregisterAdapterChanges()
        configure()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        resumed = false
        generation++
        mode = Mode.OFF
        unregisterAdapterChanges()
        configure()
        activity.lifecycle.removeObserver(this)
    }

    private fun unregisterAdapterChanges() {
        if (receiverRegistered) {
            activity.unregisterReceiver(adapterChanges)
            receiverRegistered = false
        }
    }

    /**
     * Only receive and sync count as current, so report never updates status while in SEND.
     */
    private fun isCurrent(session: Int): Boolean =
        resumed && (mode == Mode.RECEIVE || mode == Mode.SYNC) && session == generation

    private fun report(session: Int, message: String) {
        // The session is checked again when the posted block runs, since the mode may change
        // between posting and running.
        activity.runOnUiThread { if (isCurrent(session)) _status.value = message }
    }

    /**
     * Teardown always runs first, so every exit below leaves no reader mode, published payload,
     * upload or sync loop from an earlier state.
     */
    private fun configure() {
        prepareJob?.cancel()
        prepareJob = null
        preparedPayload = null
        syncJob?.cancel()
        syncJob = null
        PitchNfcBroadcast.exchange.publish(null)
        try {
            adapter?.disableReaderMode(activity)
        } catch (_: Exception) {
        }

        if (!resumed || mode == Mode.OFF) {
            _status.value = "NFC off"
            return
        }
        if (adapter == null) {
            _status.value = "This phone has no NFC"
            return
        }
        if (!adapter.isEnabled) {
            _status.value = "Turn on NFC in Android settings"
            return
        }

        if (mode != Mode.SEND && mode != Mode.SYNC) {
            startReadyMode()
            return
        }

        // The pitch is uploaded only once sending or syncing is activated.
        val session = generation
        // Sync always shares the active My Pitch; a null active id makes the upload fail with the
        // "Choose My Pitch" message.
        val sendingId = if (mode == Mode.SYNC) MyPitchStore(activity).activeId else outgoing
        _status.value = "Checking sharing permissions…"
        prepareJob = activity.lifecycleScope.launch {
            try {
                val payload = withContext(Dispatchers.IO) {
                    val client = SharingClient(activity)
                    val url = sendingId?.let { client.createPitch(it) }
                        ?: error("Choose My Pitch before syncing")
                    PitchNfcProtocol.sharePayload(SharingClient.token(url))
                }
                // configure or a lifecycle change may have run during the upload; a generation
                // mismatch means this result belongs to a session already torn down.
                if (!resumed || session != generation) return@launch
                if (mode != Mode.SEND && mode != Mode.SYNC) return@launch
                preparedPayload = payload
                startReadyMode()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (resumed && session == generation) {
                    _status.value = error.message ?: "Could not prepare sharing. Try again."
                }
            }
        }
    }

    private fun startReadyMode() {
        try {
            when (mode) {
                Mode.SEND -> {
                    if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                        _status.value = "This phone cannot send with NFC card emulation"
                        return
                    }
                    val payload = preparedPayload
                    if (payload == null) {
                        _status.value = "Upload this pitch before sharing it by tap."
                        return
                    }
                    PitchNfcBroadcast.exchange.publish(payload)
                    _status.value = "Ready to send • hold phones back to back"
                }
                Mode.RECEIVE -> {
                    adapter?.enableReaderMode(
                        activity,
                        ::receive,
                        NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        null,
                    )
                    _status.value = "Ready to receive • hold phones back to back"
                }
                Mode.SYNC -> {
                    if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                        _status.value = "This phone cannot sync with NFC card emulation"
                        return
                    }
                    // Sync is only entered after a successful upload, so a missing payload just
                    // leaves sync idle.
                    val payload = preparedPayload ?: return

                    // Called with the pitch the other phone hands over while reading ours.
                    val session = generation
                    PitchNfcBroadcast.exchange.publish(payload) { incoming ->
                        if (!isCurrent(session) || mode != Mode.SYNC || !reading.compareAndSet(false, true)) {
                            error("Sync is no longer accepting a pitch")
                        }
                        // Runs on IO because saveReceived makes blocking network calls.
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                saveReceived(incoming, session)
                            } catch (error: Exception) {
                                report(
                                    session,
                                    error.message
                                        ?: "Could not download the exchanged pitch. Tap Sync to retry.",
                                )
                            } finally {
                                reading.set(false)
                            }
                        }
                    }
                    _status.value = "Ready to sync • choose Sync on both phones"
                    val random = Random.Default
                    // The loop stops on its own once the session goes stale, and configure also
                    // cancels it through syncJob.
                    syncJob = activity.lifecycleScope.launch {
                        var listen = false
                        // Alternate between reader mode and card emulation at random
                        // intervals so both phones do not stay in the same role.
                        while (isActive && isCurrent(session) && mode == Mode.SYNC) {
                            // Waits 1200 to 2199 ms; the random spread makes it likely two phones
                            // soon hold opposite roles.
                            delay(random.nextLong(1_200, 2_200))
                            // Don't switch roles while a transfer is in progress.
                            if (reading.get() || PitchNfcBroadcast.exchange.isSessionActive) continue
                            // The first switch turns reader mode on; later ones alternate off and
                            // on.
                            listen = !listen
                            try {
                                if (listen) {
                                    adapter?.enableReaderMode(
                                        activity,
                                        ::receive,
                                        NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                                        null,
                                    )
                                } else {
                                    adapter?.disableReaderMode(activity)
                                }
                            } catch (_: Exception) {
                                report(session, "Sync could not start. Check Android NFC settings.")
                                return@launch
                            }
                        }
                    }
                }
                Mode.OFF -> Unit
            }
        } catch (_: Exception) {
            _status.value = "NFC could not start. Check Android NFC settings."
        }
    }

    /**
     * Called by reader mode off the main thread, which lets it block on NFC and network I/O and is
     * why status goes through report.
     */
    private fun receive(tag: Tag) {
        if (!resumed || (mode != Mode.RECEIVE && mode != Mode.SYNC)) return
        if (!reading.compareAndSet(false, true)) return
        val session = generation
        // Captured once so a mode change mid-transfer cannot switch between the sync and plain
        // protocols.
        val syncing = mode == Mode.SYNC
        val isoDep = IsoDep.get(tag)
        try {
            require(isoDep != null) { "Use another Android phone with PitchSwipe in Send mode" }
            if (!isCurrent(session)) error("Transfer cancelled")
            report(session, "Receiving pitch…")
            isoDep.timeout = 3_000
            isoDep.connect()
            val selection = isoDep.transceive(
                if (syncing) PitchNfcProtocol.selectSyncCommand else PitchNfcProtocol.selectCommand,
            )
            val header = PitchNfcProtocol.responseData(selection)
            require(header.size == Short.SIZE_BYTES) { "Invalid transfer header" }
            // Two-byte big-endian length, for example header bytes 0x01 0x2C give 256 + 44 = 300.
            val length = ((header[0].toInt() and 0xFF) shl 8) or (header[1].toInt() and 0xFF)
            require(length in 1..PitchNfcProtocol.MAX_PAYLOAD) { "Invalid transfer size" }

            val out = ByteArrayOutputStream()
            while (out.size() < length) {
                if (!isCurrent(session)) error("Transfer cancelled")
                // Each read asks for at most CHUNK_SIZE bytes from the current offset; for a
                // length of 300 and a CHUNK_SIZE of 128, reads are 128 at 0, 128 at 128 and 44 at
                // 256.
                val needed = min(PitchNfcProtocol.CHUNK_SIZE, length - out.size())
                val readResponse = isoDep.transceive(PitchNfcProtocol.readCommand(out.size(), needed))
                val chunk = PitchNfcProtocol.responseData(readResponse)
                // A short chunk fails the transfer rather than retrying, so a partial pitch is
                // never saved.
                require(chunk.size == needed) { "Incomplete pitch transfer" }
                out.write(chunk)
            }
            val bytes = out.toByteArray()
            PitchNfcProtocol.decode(bytes)
            // In sync, this phone writes its own pitch back over the same connection after reading
            // the other's, so one tap swaps both.
            if (syncing) {
                if (!isCurrent(session)) error("Transfer cancelled")
                val ownPitch = preparedPayload ?: error("Prepare sharing before syncing")
                val writeResponse = isoDep.transceive(PitchNfcProtocol.writeCommand(ownPitch))
                PitchNfcProtocol.responseData(writeResponse)
            }
            // Closed before the network redeem so the phones can be separated; the close in
            // finally covers failure paths and ignores a second close.
            isoDep.close()
            saveReceived(bytes, session)
        } catch (error: Exception) {
            report(
                session,
                error.message ?: "Transfer interrupted. Hold phones together and try again.",
            )
        } finally {
            try {
                isoDep?.close()
            } catch (_: Exception) {
            }
            reading.set(false)
        }
    }

    /**
     * Blocking and run off the main thread; the session is rechecked after each network step so a
     * cancelled mode cannot save or report.
     */
    private fun saveReceived(bytes: ByteArray, session: Int) {
        if (!isCurrent(session)) error("Transfer cancelled")
        val token = PitchNfcProtocol.shareToken(bytes)
            ?: error("Ask the sender to update PitchSwipe and activate Send again. Legacy taps cannot verify sharing permissions.")

        // Redeem the shared link, then save the pitch and contact.
        report(session, "Verifying pitch + contact… you can separate the phones")
        val client = SharingClient(activity)
        val bundle = client.redeem(SharingClient.url(token))
        if (!isCurrent(session)) error("Transfer cancelled")
        require(bundle.deck != null) { "Use QR to receive a contact without a pitch." }
        // Looked up before saving so alreadySaved and decision reflect the state before this tap.
        val before = store.load().firstOrNull { it.id == bundle.deck.id }
        val alreadySaved = before != null
        val deck = requireNotNull(client.save(bundle))
        if (!isCurrent(session)) error("Transfer cancelled")
        // Started without waiting, so saving and the status update do not depend on this
        // acknowledgement.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            HostedPitchConfig.acknowledgePending(activity.applicationContext)
        }
        activity.runOnUiThread {
            if (!isCurrent(session)) return@runOnUiThread
            _status.value = "${deck.name} and contact saved"
            // The add happens on the main thread under the lock, so two taps of the same deck in
            // one session give one Receipt.
            val added = synchronized(seenThisSession) { seenThisSession.add(deck.id) }
            if (added) _received.value = Receipt(deck.id, alreadySaved, before?.decision)
        }
    }
}
