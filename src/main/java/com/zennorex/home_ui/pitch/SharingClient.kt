/*
 * Talks to a remote sharing service to create share links for contacts or published pitches,
 * redeem scanned links, and read or change the user's sharing settings. Every network call goes
 * through one private request helper, which adds the stored credential, caps the response size and
 * turns non-2xx replies into exceptions carrying the service's message. Pitch sharing first
 * resolves the pitch's owner and checks that the owner's active deck hash still matches the
 * locally saved hash. Redeeming fetches a profile and optional deck, validates them against each
 * other, and returns a bundle that save later stores.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONObject

class SharingClient(private val context: Context) {
    fun create(ownerId: String, kind: String): String {
        require(ProfileProtocol.validId(ownerId) && kind in setOf("contact", "pitch")) {
            "This contact has no registered owner. Ask them to share their updated QR."
        }
        // The returned link is passed through token so that a link in an unexpected form fails
        // here rather than being handed out.
        val link = request("/v1/shares", JSONObject().put("ownerId", ownerId).put("kind", kind)).getString("url")
        token(link)
        return link
    }

    fun createPitch(deck: DemoPitchDeck): String = createPitch(deck.id)

    fun createPitch(id: String): String {
        val ownerId = ownerForPitch(id)
        val selectedHash =
            HostedPitchConfig.savedLink(context, id)?.sha256 ?: error("Publish this pitch before sharing.")
        // The owner's current deckSha256 from the service must equal the hash saved when this
        // pitch was published, otherwise the share would point to a stale deck.
        require(request("/v1/profiles/$ownerId", null, "GET").optString("deckSha256") == selectedHash) {
            "The owner changed their active pitch. Ask them to share their current pitch before forwarding."
        }
        return create(ownerId, "pitch")
    }

    /**
     * For a pitch the user owns, the owner is the user's own registered profile; for any other
     * pitch, the owner is looked up on the service by the deck's hash.
     */
    fun ownerForPitch(id: String): String = if (MyPitchStore(context).ownedIds.contains(id)) {
        val profile = RegistrationStore(context).load() ?: error("Register before sharing.")
        val sha =
            HostedPitchConfig.savedLink(context, id)?.sha256 ?: error("Publish this pitch before sharing.")
        // Re-registers with the saved hash when the stored profile's deck hash differs, so the
        // service sees this pitch as the active one.
        if (profile.deckSha256 != sha) ProfileClient().register(context, profile.name, profile.contact, sha)
        profile.id
    } else {
        val sha =
            HostedPitchConfig.savedLink(context, id)?.sha256 ?: error("Publish this pitch before sharing.")
        request("/v1/decks/$sha/owner", null, "GET").getString("ownerId")
    }

    fun redeem(link: String): SharedBundle {
        val value = request("/v1/shares/${token(link)}/redeem", JSONObject())
        val profile = ProfileProtocol.decode(value.getJSONObject("profile"), value.getJSONObject("profile").getString("id"))
        // Rejects a bundle whose profile id equals the user's own registered id.
        require(profile.id != RegistrationStore(context).load()?.id) { "This is your own contact." }
        val deckValue = value.optJSONObject("deck")
            ?: return SharedBundle(profile, null, null, null)
        val sha = deckValue.getString("sha256")
        require(profile.deckSha256 == sha) { "The contact and pitch do not match." }
        val url = deckValue.getString("url")
        // The deck URL must be exactly the one derived from the announced hash, so the service
        // cannot point the download elsewhere.
        require(url == HostedPitchConfig.downloadUrl(sha)) { "Invalid deck URL." }
        val client = ImportedDeckHostingClient(HostedPitchConfig.BASE_URL)
        val bytes = client.download(url, RegistrationStore(context).credential().token)
        ImportedDeckLinkCodec.verify(HostedPitchConfig.BASE_URL, url, bytes)
        val deck = ImportedPitchCodec.decode(bytes)
        require(deck.id !in MyPitchStore(context).ownedIds) { "This is your own pitch." }
        return SharedBundle(profile, bytes, deck, url)
    }

    fun save(bundle: SharedBundle): DemoPitchDeck? {
        // When a deck is present, bytes and url must also be set; requireNotNull throws otherwise.
        val deck = bundle.deck?.let { ReceivedDeckManager(context).receive(requireNotNull(bundle.bytes), requireNotNull(bundle.url), true).deck }
        ContactsStore(context).saveProfile(bundle.profile, deck)
        return deck
    }

    fun settings(contactSharing: String? = null, deckSharing: String? = null): SharingSettings {
        val profile = RegistrationStore(context).load() ?: error("Register before changing sharing settings.")
        // An update needs both values; if either is null, the call is a plain GET that only reads
        // the current settings.
        val body = if (contactSharing != null && deckSharing != null) JSONObject().put("contactSharing", contactSharing).put("deckSharing", deckSharing) else null
        val value = request("/v1/profiles/${profile.id}/sharing", body, if (body == null) "GET" else "PUT")
        return SharingSettings(value.getString("contactSharing"), value.getString("deckSharing"))
    }

    private fun request(path: String, body: JSONObject?, method: String = "POST"): JSONObject {
        val credential = RegistrationStore(context).credentialOrNull() ?: error("Register before sharing.")
        val url = URI("https://share-api.example" + path).toURL()
        val connection = url.openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so a 3xx reply counts as a failure below.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.requestMethod = method
            connection.doOutput = body != null; connection.setRequestProperty("Authorization", "Bearer ${credential.token}"); connection.setRequestProperty(
                "X-PitchSwipe-Profile",
                credential.id,
            ); connection.setRequestProperty("Content-Type", "application/json")
            if (body != null) {
                val data = body.toString().toByteArray()
                connection.setFixedLengthStreamingMode(data.size); connection.outputStream.use { it.write(data) }
            }
            val ok = connection.responseCode in 200..299;
            val stream = if (ok) connection.inputStream else connection.errorStream;
            checkNotNull(stream) { "Sharing service unavailable. Try again." }
            val bytes = stream.use { it.readBytesBounded(1_500_000) }
            // A success body that is not JSON throws; an error body that is not JSON becomes an
            // empty object so the fallback message is used.
            val value = runCatching { JSONObject(String(bytes)) }.getOrElse { if (ok) throw it else JSONObject() }
            // Prefers the service's message, then its error field, then a generic text (also for a body that is not JSON).
            if (!ok) error(value.optString("message").ifBlank { value.optString("error").ifBlank { "Sharing was not allowed. Ask the owner to check their sharing settings." } })
            return value
        } finally {
            connection.disconnect()
        }
    }

    private fun InputStream.readBytesBounded(max: Int): ByteArray {
        val output = ByteArrayOutputStream(); val buffer = ByteArray(8192)
        while (true) {
            // Throws once the total would exceed max; for example, at 1,495,000 bytes read, a
            // further 8,192-byte read would reach 1,503,192 and fail.
            val read = read(buffer); if (read < 0) break; require(output.size() + read <= max) { "Sharing response too large." }
            output.write(
                buffer,
                0,
                read
            )
        }
        return output.toByteArray()
    }

    companion object {
        // Accepts both the hosted share link and the app's deep link form.
        fun token(url: String): String {
            val prefixes = listOf(
                "https://share-api.example/v1/shares/",
                "pitchswipe://share/",
            )
            require(prefixes.any { url.startsWith(it) }) {
                "Scan a current PitchSwipe sharing QR. Ask the sender to update their app."
            }
            // Strips whichever prefix matched; what remains must be exactly 64 lowercase hex
            // characters.
            val value = prefixes.fold(url) { item, prefix -> item.removePrefix(prefix) }
            require(Regex("[0-9a-f]{64}").matches(value)) { "Invalid sharing code." }
            return value
        }

        fun url(token: String) =
            "https://share-api.example/v1/shares/$token"

        // Returns the single share link found in the text, or null if there is none or more than one.
        fun sharedText(text: String): String? {
            val origin = Regex.escape("https://share-api.example")
            // The lookahead rejects a token followed by more letters, digits or path characters,
            // so a 65-character hex run matches nothing.
            return Regex("(?:$origin/v1/shares/|pitchswipe://share/)[0-9a-f]{64}(?![a-zA-Z0-9/?#])")
                .findAll(text).map { it.value }.toList().singleOrNull()
        }
    }
}
