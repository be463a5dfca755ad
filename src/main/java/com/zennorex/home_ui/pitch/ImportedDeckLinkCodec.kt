/*
 * Validates hosting base addresses and deck links, extracting the 64-character SHA-256 fingerprint
 * a link carries in its /v1/decks/<hash> path, and checks downloaded bytes against it.
 */
package com.zennorex.home_ui.pitch

import java.net.URI
import java.security.MessageDigest

object ImportedDeckLinkCodec {
    fun base(baseUrl: String): URI = parse(baseUrl).also { require(it.rawPath.isNullOrEmpty() || it.rawPath == "/") { "Use the hosting service's base HTTPS address." } }
    fun decode(baseUrl: String, link: String): HostedPitch {
        val base = base(baseUrl)
        val uri = parse(link)
        require(uri.host.equals(base.host, ignoreCase = true) && uri.portOrDefault == base.portOrDefault) { "This pitch is hosted by a different service." }
        // matchEntire requires the whole path to match, so a trailing slash or uppercase hex is
        // rejected.
        val hash = Regex("/v1/decks/([0-9a-f]{64})").matchEntire(uri.rawPath.orEmpty())?.groupValues?.get(1) ?: throw IllegalArgumentException("This pitch download link is not valid.")
        return HostedPitch(hash, uri.toASCIIString())
    }
    /**
     * Two lowercase hex digits per byte give 64 characters, the form the link pattern expects.
     */
    fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    fun verify(baseUrl: String, link: String, bytes: ByteArray): HostedPitch {
        val pitch = decode(baseUrl, link)
        require(bytes.size <= ImportedPitchCodec.MAX_BYTES && sha256(bytes) == pitch.sha256) { "The downloaded deck does not match its link. Please share it again." }
        ImportedPitchCodec.decode(bytes)
        return pitch
    }
    private val URI.portOrDefault get() = if (port == -1) 443 else port
    private fun parse(value: String): URI {
        require(value.length in 1..2_048) { "This hosting address is not valid." }
        val uri = runCatching { URI(value) }.getOrNull()
        // Only https with a host passes; credentials, a query, a fragment or an unparseable value
        // are rejected.
        require(uri != null && uri.scheme == "https" && !uri.host.isNullOrBlank() && uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null && (uri.port == -1 || uri.port in 1..65_535)) { "Use a valid HTTPS hosting address without credentials or extra parameters." }
        return uri
    }
}
