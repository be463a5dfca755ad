/*
 * Sends and answers share requests in the signed-in profile's inbox through AIReviewClient. Every
 * write first asks the server for a nonce bound to the POST method and the exact path, then sends
 * the body with that nonce. decide() checks the server's accept or decline reply field by field.
 * An accepted pitch has its deck downloaded and verified against the hash in the sender's profile
 * before it is stored, and the profile is saved to contacts only if current() still holds
 * afterward.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import org.json.JSONObject

class ShareInboxClient(
    private val context: Context,
    private val credential: ProfileCredential
) {

    private val transport = AIReviewClient(context, credential)

    fun current(): Boolean =
        transport.current()

    fun inbox(): JSONObject =
        transport.request("/v1/profiles/${credential.id}/inbox", null)

    private fun mutate(path: String, body: JSONObject): JSONObject {
        // The nonce is requested for this path only, so it covers just this one write.
        val nonce = transport.request(
            "/v1/security/nonces",
            JSONObject().put("method", "POST").put("path", path)
        ).getString("nonce")

        require(nonce.matches(Regex("[0-9a-f]{64}"))) {
            "Invalid request authorization."
        }

        return transport.request(path, body, nonce)
    }

    fun send(
        recipient: String,
        owner: String?,
        kind: String,
        sha256: String? = null
    ): JSONObject {
        // owner is nullable in the signature, but null is rejected here; kind must be "pitch" or
        // "contact".
        require(
            ProfileProtocol.validId(recipient) &&
            owner != null && ProfileProtocol.validId(owner) &&
            kind in setOf("pitch", "contact")
        ) { "Failed requirement." }

        val body = JSONObject()
            .put("version", 1)
            .put("recipientId", recipient)
            .put("ownerId", owner)
            .put("kind", kind)

        // Only pitch shares carry a hash; a contact share drops any sha256 passed in.
        if (kind == "pitch") {
            require(sha256 != null && sha256.matches(Regex("[0-9a-f]{64}"))) {
                "Publish or receive this exact pitch before sharing it."
            }
            body.put("sha256", sha256)
        }

        return mutate("/v1/profiles/${credential.id}/inbox", body)
    }

    /** Pending requests in the inbox, for the badge. */
    fun fetchCount(): Int {
        val requests = inbox().optJSONArray("requests") ?: return 0
        // Counts requests whose state is "pending"; a missing state reads as "" and is not
        // counted.
        return (0 until requests.length()).count { requests.getJSONObject(it).optString("state") == "pending" }
    }

    fun accept(request: JSONObject): DemoPitchDeck? = decide(request.getString("id"), true)

    fun decline(request: JSONObject) {
        decide(request.getString("id"), false)
    }

    /**
     * Whose item is shared: the owner of the pitch behind the link, else the contact's own profile
     * or the owner of its first deck.
     */
    fun ownerId(link: HostedPitch?, contact: PitchContact?): String {
        // With no link, a contact id such as "profile:abc" yields "abc" directly, with no server
        // lookup.
        if (link == null && contact != null && contact.id.startsWith("profile:")) return contact.id.removePrefix("profile:")
        // The link's pitch id wins over the contact's first deck id.
        val deckId = link?.let { HostedDemoCatalog.pitchId(it.sha256) } ?: contact?.deckIds?.firstOrNull()
            ?: error("This contact has no registered owner. Ask them to share their updated QR.")
        return SharingClient(context).ownerForPitch(deckId)
    }

    fun decide(
        id: String,
        accept: Boolean
    ): DemoPitchDeck? {
        require(ProfileProtocol.validId(id)) {
            "Failed requirement."
        }

        val path = "/v1/profiles/${credential.id}/inbox/$id"

        val body = JSONObject()
            .put("version", 1)
            .put("action", if (accept) "accept" else "decline")

        val response = mutate(
            path,
            body
        )

        require(response.getInt("version") == 1) {
            "Failed requirement."
        }

        if (!accept) {
            require(response.getString("state") == "declined") {
                "Failed requirement."
            }
            return null
        }

        require(response.getString("state") == "accepted") {
            "Failed requirement."
        }

        val ownerId = response.getString("ownerId")

        // Rejects a reply naming this profile as its own owner.
        require(
            ProfileProtocol.validId(ownerId) &&
            ownerId != credential.id
        ) {
            "Failed requirement."
        }

        val profile = ProfileProtocol.decode(
            response.getJSONObject("profile"),
            ownerId
        )

        val deck = response.optJSONObject("deck")

        val saved = if (deck != null) {
            require(response.getString("kind") == "pitch") {
                "Failed requirement."
            }

            val expectedHash = deck.getString("sha256")
            val url = deck.getString("url")

            // The deck hash must equal the one the sender's profile lists, and the URL must be
            // exactly the one HostedPitchConfig builds from that hash.
            require(
                expectedHash.matches(Regex("[0-9a-f]{64}")) &&
                profile.deckSha256 == expectedHash &&
                url == HostedPitchConfig.downloadUrl(expectedHash)
            ) {
                "Failed requirement."
            }

            val bytes = ImportedDeckHostingClient(
                HostedPitchConfig.BASE_URL
            ).download(
                url,
                credential.token
            )

            ImportedDeckLinkCodec.verify(
                HostedPitchConfig.BASE_URL,
                url,
                bytes
            )

            // current() is checked after the download and again before saving, so a change of
            // account during the network calls stops the writes.
            check(current()) {
                "Your account changed. Reopen the inbox."
            }

            ReceivedDeckManager(context).receive(
                bytes,
                url,
                true
            ).deck
        } else {
            // A contact share must carry no deck and no deck hash on the profile.
            require(
                response.getString("kind") == "contact" &&
                profile.deckSha256 == null
            ) {
                "Failed requirement."
            }

            null
        }

        check(current()) {
            "Your account changed. Reopen the inbox."
        }

        ContactsStore(context).saveProfile(
            profile,
            saved
        )

        return saved
    }
}
