/*
 * Builds and checks the ASCII records sent over NFC, and answers reader APDUs for them. A record
 * has three pipe-separated fields: a fixed prefix, a version tag, and an id, fingerprint or share
 * token. A record is accepted only if rebuilding it from its own fields gives the same bytes. A
 * reader selects, reads the record in chunks and, after the sync select, may write a hosted or
 * share record back. Session keeps the state for one connection, and Exchange guards it with a
 * lock so the published record can be replaced.
 */
package com.zennorex.home_ui.pitch

/**
 * NFC APDU protocol for bundled event pitches, hosted pitches and share codes.
 *
 * The pairwise transaction carries only bounded ASCII records. Event pitches keep their
 * registered identifier; hosted pitches carry a fingerprint resolved through the hosted catalog.
 */
object PitchNfcProtocol {
    const val FIXTURE_VERSION = "2026-10-event-v1"
    const val HOSTED_VERSION = "hosted-v1"
    const val MAX_PAYLOAD = 128
    const val CHUNK_SIZE = 48

    private val aid = byteArrayOf(0xF0.toByte(), 0x50, 0x49, 0x54, 0x43, 0x48, 0x53, 0x57)
    /**
     * Session matches both select commands byte for byte, so a reader must send them exactly as
     * built here.
     */
    val selectCommand: ByteArray get() = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, aid.size.toByte()) + aid

    val selectSyncCommand: ByteArray get() = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x02, aid.size.toByte()) + aid

    val deckIds = eventPitchDecks.map(DemoPitchDeck::id).toSet()

    fun writeCommand(payload: ByteArray): ByteArray {
        require(isHostedTransfer(payload)) { "Sync requires a hosted pitch" }
        // Lc is one byte. A 128-byte record becomes 0x80, which Session reads back as 128 with and
        // 0xFF.
        return byteArrayOf(0x80.toByte(), 0xDA.toByte(), 0x00, 0x00, payload.size.toByte()) + payload
    }

    fun payload(id: String): ByteArray {
        require(id in deckIds) { "Unknown bundled pitch" }
        return "PitchSwipe|$FIXTURE_VERSION|$id".toByteArray(Charsets.US_ASCII)
    }

    fun hostedPayload(hash: String): ByteArray {
        require(hash.matches(Regex("[0-9a-f]{64}"))) { "Invalid hosted pitch fingerprint" }
        return "PitchSwipe|$HOSTED_VERSION|$hash".toByteArray(Charsets.US_ASCII)
    }

    fun sharePayload(token: String): ByteArray {
        require(token.matches(Regex("[0-9a-f]{64}"))) { "Invalid sharing code" }
        return "PitchSwipe|$SHARE_VERSION|$token".toByteArray(Charsets.US_ASCII)
    }

    fun shareToken(bytes: ByteArray): String? {
        // parts throws on a malformed record. Only a well-formed record with another tag returns
        // null.
        val parts = parts(bytes); if (parts[1] != SHARE_VERSION) return null
        // Comparing against the rebuilt record rejects extra separators or trailing bytes.
        require(sharePayload(parts[2]).contentEquals(bytes)) { "Invalid sharing code" }
        return parts[2]
    }

    /**
     * This can throw on malformed or unknown records instead of returning false.
     */
    private fun isHostedTransfer(bytes: ByteArray): Boolean = shareToken(bytes) != null || hostedHash(bytes) != null

    fun decode(bytes: ByteArray): String {
        shareToken(bytes)?.let { return "share:$it" }
        val parts = parts(bytes)
        if (parts[1] == HOSTED_VERSION) {
            val hash = parts[2]; require(hostedPayload(hash).contentEquals(bytes)) { "Malformed hosted pitch" }
            return HostedDemoCatalog.pitchId(hash)
        }
        require(parts[1] == FIXTURE_VERSION) { "Unsupported pitch bundle version" }
        require(parts[2] in deckIds && payload(parts[2]).contentEquals(bytes)) { "Unknown or malformed bundled pitch" }
        return parts[2]
    }

    fun hostedHash(bytes: ByteArray): String? {
        // decode is called only to validate, so an unknown id throws here instead of returning
        // null.
        decode(bytes)
        val parts = parts(bytes)
        return if (parts[1] == HOSTED_VERSION) parts[2] else null
    }

    private fun parts(bytes: ByteArray): List<String> {
        require(bytes.size in 1..MAX_PAYLOAD) { "Invalid pitch payload length" }
        // split keeps empty fields, so an extra pipe gives four parts and the record is refused.
        val parts = bytes.toString(Charsets.US_ASCII).split('|')
        require(parts.size == 3 && parts[0] == "PitchSwipe") { "Unsupported pitch transfer" }
        return parts
    }

    const val SHARE_VERSION = "share-v1"

    fun readCommand(offset: Int, length: Int): ByteArray {
        require(offset in 0 until MAX_PAYLOAD && length in 1..CHUNK_SIZE)
        // The offset is stored big-endian in P1 and P2. An 85-byte hosted record (10-character
        // prefix, 9-character tag, 64 hex digits, two pipes) is read as offset 0 length 48, then
        // offset 48 length 37.
        return byteArrayOf(0x00, 0xB0.toByte(), (offset shr 8).toByte(), offset.toByte(), length.toByte())
    }

    fun responseData(response: ByteArray): ByteArray {
        // Only the trailer 90 00 counts as success; any other status word throws.
        require(response.size >= 2 && response.takeLast(2) == listOf<Byte>(0x90.toByte(), 0x00)) {
            "Pitch transfer refused or interrupted"
        }
        return response.copyOf(response.size - 2)
    }

    /** Card-emulation responder for the select commands, bounded reads and sync writes above. */
    class Session(payload: ByteArray, private val onIncoming: ((ByteArray) -> Unit)? = null) {
        /**
         * Decoding the copy here makes the constructor throw for a record that could not be
         * served.
         */
        private val bytes = payload.copyOf().also { decode(it) }; private var selected = false
        private var syncSelected = false; private var accepted: ByteArray? = null

        val isSessionActive: Boolean get() = selected

        fun respond(command: ByteArray): ByteArray {
            if (command.contentEquals(selectSyncCommand)) {
                if (onIncoming == null || !isHostedTransfer(bytes)) return byteArrayOf(0x69, 0x85.toByte())
                selected = true; syncSelected = true
                // The reply is the record length as two big-endian bytes plus 90 00, e.g. 00 55 90
                // 00 for 85 bytes.
                return byteArrayOf((bytes.size shr 8).toByte(), bytes.size.toByte(), 0x90.toByte(), 0x00)
            }
            if (command.contentEquals(selectCommand)) {
                selected = true; syncSelected = false
                return byteArrayOf((bytes.size shr 8).toByte(), bytes.size.toByte(), 0x90.toByte(), 0x00)
            }
            // Reads and writes sent before any select get 69 85.
            if (!selected) return byteArrayOf(0x69, 0x85.toByte())
            if (command.size >= 2 && command[0] == 0x80.toByte() && command[1] == 0xDA.toByte()) {
                if (!syncSelected || onIncoming == null) return byteArrayOf(0x69, 0x85.toByte())
                if (command.size < 6 || command[2] != 0.toByte() || command[3] != 0.toByte()) return byteArrayOf(0x6A, 0x80.toByte())
                val length = command[4].toInt() and 0xFF
                if (length !in 1..MAX_PAYLOAD || command.size != 5 + length) return byteArrayOf(0x6A, 0x80.toByte())
                val incoming = command.copyOfRange(5, command.size)
                // runCatching turns a throwing check into 6A 80 instead of an exception.
                if (!runCatching { isHostedTransfer(incoming) }.getOrDefault(false)) return byteArrayOf(0x6A, 0x80.toByte())
                // A repeat of the accepted record is acknowledged without calling the listener
                // again. A different record is refused, so each session accepts at most one
                // distinct write.
                accepted?.let { return if (it.contentEquals(incoming)) byteArrayOf(0x90.toByte(), 0x00) else byteArrayOf(0x6A, 0x80.toByte()) }
                return try {
                    onIncoming.invoke(incoming.copyOf())
                    // accepted is set only after the listener returns. A listener exception (6F
                    // 00) therefore leaves the write open for a retry.
                    accepted = incoming
                    byteArrayOf(0x90.toByte(), 0x00)
                } catch (_: Exception) { byteArrayOf(0x6F, 0x00) }
            }
            if (command.size != 5 || command[0] != 0x00.toByte() || command[1] != 0xB0.toByte())
                return byteArrayOf(0x6D, 0x00)
            val offset = ((command[2].toInt() and 0xFF) shl 8) or (command[3].toInt() and 0xFF)
            val length = command[4].toInt() and 0xFF
            // A read must lie fully inside the record. For example, offset 48 with length 48 ends
            // at 96 and is refused on 85 bytes.
            if (length !in 1..CHUNK_SIZE || offset >= bytes.size || offset + length > bytes.size)
                return byteArrayOf(0x6B, 0x00)
            return bytes.copyOfRange(offset, offset + length) + byteArrayOf(0x90.toByte(), 0x00)
        }
    }

    class Exchange {
        private var payload: ByteArray? = null
        private var session: Session? = null
        private var onIncoming: ((ByteArray) -> Unit)? = null
        val isSessionActive: Boolean get() = synchronized(this) { session?.isSessionActive == true }
        @Synchronized fun publish(bytes: ByteArray?, onIncoming: ((ByteArray) -> Unit)? = null) {
            // decode runs before any field changes, so an invalid record throws and the previous
            // one stays published. Clearing the session makes the next command start unselected.
            bytes?.let(PitchNfcProtocol::decode); payload = bytes?.copyOf(); this.onIncoming = onIncoming.takeIf { bytes != null }; this.session = null
        }
        @Synchronized fun respond(command: ByteArray): ByteArray {
            val current = payload ?: return byteArrayOf(0x69, 0x85.toByte())
            // The session is created on the first command and reused until publish or deactivate
            // clears it.
            return (session ?: Session(current, onIncoming).also { session = it }).respond(command)
        }
        @Synchronized fun deactivate() { session = null }
    }
}
