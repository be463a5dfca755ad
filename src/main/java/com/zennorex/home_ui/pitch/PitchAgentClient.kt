package com.zennorex.home_ui.pitch

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class PitchAgentClient(
    private val context: Context,
    private val credential: ProfileCredential
) {
    private val transport = AIReviewClient(this.context, credential)
    fun current() = transport.current()
    fun providers() = transport.providers()
    fun settings() = transport.request("/v1/profiles/${credential.id}/agent", null)

    // Each mutation first obtains a server nonce bound to its method and path.
    private fun mutation(path: String, body: JSONObject?): JSONObject {
        val ticket = transport.request("/v1/security/nonces", JSONObject()
            .put("method", "POST").put("path", path))
        val nonce = ticket.getString("nonce")
        // The mutation is sent only with a nonce of exactly 64 lowercase hex characters.
        require(nonce.matches(Regex("[0-9a-f]{64}"))) { "Invalid request authorization." }
        return transport.request(path, body, nonce)
    }

    fun save(config: JSONObject) = mutation("/v1/profiles/${credential.id}/agent", config)

    // The loaded config with these fields changed, so unlisted fields such as revision are kept.
    fun updateSettings(provider: String, interests: List<String>, goals: String, enabled: Boolean, includeExamples: Boolean, discoverable: Boolean, exchangeEnabled: Boolean) =
        save(JSONObject(settings().getJSONObject("config").toString()).put("enabled", enabled).put("discoverable", discoverable)
            .put("exchangeEnabled", exchangeEnabled).put("includeExamples", includeExamples).put("provider", provider)
            .put("preferences", JSONObject().put("interests", JSONArray(interests)).put("goals", goals)))

    // Returns the saved enabled flag, or null when the reply has none.
    fun configure(enabled: Boolean, discovery: Boolean, examples: Boolean, provider: String, interests: String, goals: String, exchange: Boolean): Boolean? =
        updateSettings(provider, interests.split(',').map(String::trim).filter(String::isNotEmpty), goals, enabled, examples, discovery, exchange)
            .optJSONObject("config")?.takeIf { it.has("enabled") }?.getBoolean("enabled")

    // Runs one agent review now with the provider; the reply is a snapshot whose status tells the outcome.
    fun review(provider: String) = mutation("/v1/profiles/${credential.id}/agent/review", JSONObject().put("version", 1).put("provider", provider))

    // The suggestion holding this snapshot, with its deck.
    fun snapshot(snapshotId: String): JSONObject = settings().getJSONArray("suggestions").let { list ->
        (0 until list.length()).map(list::getJSONObject).firstOrNull { it.optString("snapshotId") == snapshotId }
    } ?: throw IllegalStateException("This suggestion is no longer available.")
    fun action(id: String, action: String): JSONObject {
        // The id is placed in the request path, so it is validated first.
        require(ProfileProtocol.validId(id))
        return mutation("/v1/profiles/${credential.id}/agent/suggestions/$id",
            JSONObject().put("version", 1).put("action", action))
    }

    // Imports only the exact deck offered to the user and verifies its digest.
    fun pitch(suggestion: JSONObject, save: Boolean): DemoPitchDeck {
        val digest = suggestion.getString("sha256")
        // The digest builds the download link, so it must be 64 lowercase hex characters.
        require(digest.matches(Regex("[0-9a-f]{64}")))
        val link = HostedPitchConfig.downloadUrl(digest)
        val bytes = ImportedDeckHostingClient("https://pitch-files.example").download(link, credential.token)
        // The bytes are checked against their link before decoding or saving.
        ImportedDeckLinkCodec.verify("https://pitch-files.example", link, bytes)
        val deck = ImportedPitchCodec.decode(bytes)
        // A missing or malformed ownerId leaves owner null; the deck still imports, without a
        // contact.
        val ownerId = suggestion.optString("ownerId").takeIf(ProfileProtocol::validId)
        val owner = ownerId?.let { id -> ProfileProtocol.decode(transport.request("/v1/profiles/$id", null), id) }
        // Stop if the signed-in account changed while the deck was loading.
        check(current()) { "Your account changed. Reopen Pitch Suggestions." }
        // Saving runs only after the account check, so nothing is stored for a switched account.
        if (save) {
            ReceivedDeckManager(context).receive(bytes, link, true)
            owner?.let { ContactsStore(context).saveProfile(it, deck) }
        }
        return deck
    }
}
