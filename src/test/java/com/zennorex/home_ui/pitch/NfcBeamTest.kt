/*
 * Tests beaming a pitch over NFC: one phone serves a share payload by host card emulation, and the
 * other reads it in reader mode and redeems it. PeerPhone shadows IsoDep, so every transceive is
 * answered by a PitchNfcProtocol.Session held in its companion, which the test fills with the
 * payload the sending side served. readCard plays the reader's side directly against the card
 * service: it selects, reads the length header, then reads chunks until done. The second test
 * walks a card session through refused and accepted commands and the payload format rules.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.zennorex.stubs.Backend
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowNfcAdapter

/** The peer phone is a device: the test plays its side of the radio link with the protocol's own Session. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NfcBeamTest.PeerPhone::class])
class NfcBeamTest {
    @Implements(IsoDep::class)
    class PeerPhone : ShadowIsoDep() {
        /**
         * Robolectric routes IsoDep.transceive here. peer must be set first, or !! throws.
         */
        @Implementation
        override fun transceive(data: ByteArray): ByteArray = peer!!.respond(data)

        companion object {
            // Static for the whole test process, so it keeps whichever session was set last.
            var peer: PitchNfcProtocol.Session? = null
        }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val ok = byteArrayOf(0x90.toByte(), 0x00)

    /**
     * Polls for up to 15 seconds, idling the main looper between checks so posted work and
     * callbacks run. On expiry it throws IllegalStateException with "Timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Reads what the card side serves, as the reader does: select, then bounded reads. */
    private fun readCard(respond: (ByteArray) -> ByteArray): ByteArray {
        val header = PitchNfcProtocol.responseData(respond(PitchNfcProtocol.selectCommand))
        // The select reply's first two bytes give the payload length, high byte first: for
        // example, 0x01 0x2C gives 300.
        val length = ((header[0].toInt() and 0xFF) shl 8) or (header[1].toInt() and 0xFF)
        var bytes = ByteArray(0)
        while (bytes.size < length) {
            // Each read asks for at most CHUNK_SIZE bytes from the current offset, so the last
            // read asks only for what is left.
            bytes += PitchNfcProtocol.responseData(respond(PitchNfcProtocol.readCommand(bytes.size, minOf(PitchNfcProtocol.CHUNK_SIZE, length - bytes.size))))
        }
        return bytes
    }

    @Test
    fun aPitchBeamedBySendIsRedeemedAndSavedByReceive() {
        // NFC hardware, both NFC features and an enabled adapter are all faked before the
        // controllers start.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        // Ada's phone sends her published pitch by card emulation.
        val ada = Backend.signUp("Ada")
        val bytes = context.assets.open("examples/SV-088.html").use { it.readBytes() }
        val deck = ReceivedDeckManager(context).importOwned(bytes)
        ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(bytes, Backend.credential().token, ada.profile.id)
        val sender = PitchNfcController(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        sender.selectOutgoing(deck.id)
        sender.setMode(PitchNfcController.Mode.SEND)
        // Sending starts asynchronously, and the status line reads "Ready to send" once the
        // payload is served.
        waitFor { sender.status.value.startsWith("Ready to send") }
        val service = PitchHostApduService()
        // The card service is called directly with each command, as the system would pass APDUs to
        // it.
        val payload = readCard { service.processCommandApdu(it, null) }
        assertTrue(PitchNfcProtocol.decode(payload).startsWith("share:"))

        // Bo's phone, which holds neither Ada's registration nor her pitch, reads it in reader mode.
        context.getSharedPreferences("pitchswipe_my_pitches", Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences("pitchswipe_received_pitches", Context.MODE_PRIVATE).edit().clear().commit()
        Backend.signUp("Bo")
        val receiver = PitchNfcController(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        receiver.setMode(PitchNfcController.Mode.RECEIVE)
        // PeerPhone replays the payload Ada's card served whenever the receiver exchanges commands
        // with the tag.
        PeerPhone.peer = PitchNfcProtocol.Session(payload)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).dispatchTagDiscovered(
            Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(3), arrayOf(Bundle()), 0L),
        )
        // Reception finishes asynchronously. received then names the pitch, which must also be
        // saved in received pitches.
        waitFor { receiver.received.value != null }
        assertEquals(deck.id, receiver.received.value!!.pitchId)
        assertTrue(ReceivedPitchStore(context).load().any { it.id == deck.id })
    }

    @Test
    fun theCardRefusesWhatTheProtocolDoesNotAllow() {
        val token = "ab".repeat(32)
        val payload = PitchNfcProtocol.sharePayload(token)
        val session = PitchNfcProtocol.Session(payload)
        val notSelected = byteArrayOf(0x69, 0x85.toByte())
        // A read before any select is refused.
        assertArrayEquals(notSelected, session.respond(PitchNfcProtocol.readCommand(0, 4)))
        // The select reply is a two-byte length followed by ok. The high byte is zero here because
        // the payload is under 256 bytes.
        assertArrayEquals(byteArrayOf(0, payload.size.toByte()) + ok, session.respond(PitchNfcProtocol.selectCommand))
        assertArrayEquals(payload.copyOfRange(0, 10) + ok, session.respond(PitchNfcProtocol.readCommand(0, 10)))
        // A read that reaches past the payload's end is refused with a different status.
        assertArrayEquals(byteArrayOf(0x6B, 0x00), session.respond(PitchNfcProtocol.readCommand(payload.size - 2, 4)))
        // A command the protocol does not define gets yet another status.
        assertArrayEquals(byteArrayOf(0x6D, 0x00), session.respond(byteArrayOf(0x00, 0x20, 0, 0, 0)))
        // A sync write needs the sync select and a card that takes incoming pitches.
        assertArrayEquals(notSelected, session.respond(PitchNfcProtocol.writeCommand(payload)))
        var incoming: ByteArray? = null
        // This session takes an incoming handler, which captures whatever a write delivers.
        val syncing = PitchNfcProtocol.Session(payload) { incoming = it }
        assertArrayEquals(byteArrayOf(0, payload.size.toByte()) + ok, syncing.respond(PitchNfcProtocol.selectSyncCommand))
        val theirs = PitchNfcProtocol.sharePayload("cd".repeat(32))
        assertArrayEquals(ok, syncing.respond(PitchNfcProtocol.writeCommand(theirs)))
        assertArrayEquals(theirs, incoming)
        assertEquals(token, PitchNfcProtocol.shareToken(payload))
        // Unknown or malformed payloads are refused.
        listOf("Other|share-v1|$token", "PitchSwipe|share-v2|$token", "PitchSwipe|share-v1|XYZ", "PitchSwipe|share-v1").forEach {
            assertThrows(IllegalArgumentException::class.java) { PitchNfcProtocol.decode(it.toByteArray()) }
        }
        // Upper-case hex tokens are refused when the payload is built.
        assertThrows(IllegalArgumentException::class.java) { PitchNfcProtocol.sharePayload("AB".repeat(32)) }
    }
}
