/*
 * Keeps per-pitch hosted links and acknowledgement state in the private "pitchswipe_hosting"
 * preferences. saveLink stores a link after checking that its hash maps back to the pitch id.
 * savedLink reads a link back, preferring catalog entries. acknowledgePending uses those links to
 * verify locally stored bytes, then reports each verified deck to the server once.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.util.UUID

object HostedPitchConfig {
    const val BASE_URL = "https://pitch-archive.example"
    private val ackLock = Any()

    /**
     * The lock stops two in-process calls from each creating a different receipt id for the same
     * hash.
     */
    fun acknowledgePending(context: Context) = synchronized(ackLock) {
        val preferences = context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE)
        val client = ImportedDeckHostingClient(BASE_URL)
        ReceivedPitchStore(context).load().forEach { receipt ->
            val link = savedLink(context, receipt.id) ?: return@forEach
            if (preferences.getBoolean("ack:${link.sha256}", false)) return@forEach
            val bytes = runCatching { ImportedPitchStore(context).readBytes(receipt.id) }.getOrNull()
                ?: return@forEach
            val verified = runCatching { ImportedDeckLinkCodec.verify(BASE_URL, link.url, bytes) }
                .isSuccess
            if (!verified) return@forEach
            val receiptKey = "receipt:${link.sha256}"
            val id = preferences.getString(receiptKey, null)
                ?: UUID.randomUUID().toString().also {
                    // The id is committed before the network call so that a retry reuses it; if
                    // the write fails, the receipt is skipped.
                    if (!preferences.edit().putString(receiptKey, it).commit()) return@forEach
                }
            // The ack flag is set only on a true result, so a failed acknowledgement is retried on
            // the next call.
            if (client.acknowledgeSaved(link.url, id)) {
                preferences.edit().putBoolean("ack:${link.sha256}", true).commit()
            }
        }
    }

    fun downloadUrl(hash: String): String {
        // Accepts only 64 lowercase hex digits, as sha256 yields; an uppercase hash throws
        // IllegalArgumentException.
        require(hash.matches(Regex("[0-9a-f]{64}")))
        return "$BASE_URL/v1/decks/$hash"
    }

    fun savedLink(context: Context, id: String): HostedPitch? {
        // A catalog hash wins over a stored link. A decode failure, or a hash whose pitchId
        // differs from id, yields null.
        val saved = HostedDemoCatalog.hashes[id]?.let { downloadUrl(it) }
            ?: context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE)
                .getString("link:$id", null) ?: return null
        val link = runCatching { ImportedDeckLinkCodec.decode(BASE_URL, saved) }.getOrNull()
        return link?.takeIf { HostedDemoCatalog.pitchId(it.sha256) == id }
    }

    fun saveLink(context: Context, id: String, url: String) {
        val link = ImportedDeckLinkCodec.decode(BASE_URL, url)
        require(HostedDemoCatalog.pitchId(link.sha256) == id)
        context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE).edit()
            .putString("link:$id", link.url).apply()
    }
}
