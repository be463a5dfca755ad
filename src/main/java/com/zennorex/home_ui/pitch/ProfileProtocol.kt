/*
 * Checks and converts the registry's profile format. Ids must be lowercase hyphenated UUID text,
 * and hashes must be 64 lowercase hex characters. decode accepts only a version-1 object whose id
 * matches the one requested, then applies the same field rules that validate applies to user
 * input. json writes the reverse shape, always including deckSha256, which is null when absent.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONObject

/**
 * The profile as the registry sends and stores it: {version, id, name, contact, deckSha256}.
 * Ids are the lowercase UUIDs RegistrationStore mints; a profile's link is RegisteredProfile.url.
 */
object ProfileProtocol {
    private const val VERSION = 1
    private const val PROFILES = "https://registry.example/v1/profiles/"
    private val idPattern = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
    private val hashPattern = Regex("[0-9a-f]{64}")

    fun validId(id: String): Boolean = idPattern.matches(id)

    /**
     * removePrefix returns the text unchanged when the prefix is missing, so startsWith is checked
     * as well. Otherwise a bare valid id would pass as a link.
     */
    fun idFromUrl(url: String): String {
        val id = url.removePrefix(PROFILES)
        require(url.startsWith(PROFILES) && validId(id)) { "This is not a PitchSwipe profile link." }
        return id
    }

    fun validate(name: String, contact: String, deckSha256: String?) {
        require(name.isNotBlank()) { "Enter your display name." }
        require(contact.isNotBlank()) { "Enter an email or phone number." }
        // A null hash is allowed. Any uppercase letter or any length other than 64 fails.
        require(deckSha256 == null || hashPattern.matches(deckSha256)) { "Invalid pitch hash." }
    }

    fun decode(json: JSONObject, id: String): RegisteredProfile {
        // optInt gives 0 and optString gives "" when the key is absent, so a missing version or id
        // is rejected here.
        require(json.optInt("version") == VERSION && json.optString("id") == id && validId(id)) {
            "This profile does not match the one requested."
        }
        val profile = RegisteredProfile(
            id = id,
            name = json.getString("name"),
            contact = json.getString("contact"),
            deckSha256 = if (json.isNull("deckSha256")) null else json.getString("deckSha256"),
        )
        validate(profile.name, profile.contact, profile.deckSha256)
        return profile
    }

    fun json(profile: RegisteredProfile): JSONObject = JSONObject()
        .put("version", VERSION)
        .put("id", profile.id)
        .put("name", profile.name)
        .put("contact", profile.contact)
        .put("deckSha256", profile.deckSha256 ?: JSONObject.NULL)
}
