/*
 * Keeps this phone's registration identity and saved profile in private shared preferences.
 * credential() returns the stored id and token, or mints and commits a fresh pair, but refuses
 * while any registration key is stored that fails validation. save() accepts only a profile whose
 * id matches the stored credential, and load() decodes a profile only when a valid credential
 * exists. All three calls lock one object shared by every instance.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import org.json.JSONObject
import java.security.SecureRandom
import java.util.UUID

class RegistrationStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("pitchswipe_registration", Context.MODE_PRIVATE)

    /**
     * Gives null when the profile is absent, the credential is invalid or decoding throws.
     */
    fun load(): RegisteredProfile? = synchronized(lock) {
        val value = prefs.getString("profile", null) ?: return null
        val credential = credentialOrNull() ?: return null
        return runCatching { ProfileProtocol.decode(JSONObject(value), credential.id) }.getOrNull()
    }

    internal fun credential(): ProfileCredential = synchronized(lock) {
        credentialOrNull()?.let { return@synchronized it }
        // Never mint a new identity while unreadable registration data is still stored.
        check(listOf("id", "token", "profile").none(prefs::contains)) {
            "Your saved registration could not be read. Keep this app installed and contact support; creating a new account would replace your identity."
        }
        // The token is 32 random bytes as lowercase hex, 64 characters; byte -1 masks to 255 and
        // prints "ff".
        val fresh = ProfileCredential(
            UUID.randomUUID().toString(),
            ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it.toInt() and 255) },
        )
        // commit() writes synchronously and returns false on failure, so a fresh credential is
        // returned only once it is stored.
        check(prefs.edit().putString("id", fresh.id).putString("token", fresh.token).commit()) {
            "Could not save your registration on this phone. Try again."
        }
        fresh
    }

    internal fun save(profile: RegisteredProfile) = synchronized(lock) {
        // With no valid stored credential the right side is null, so every profile fails this
        // check.
        check(profile.id == credentialOrNull()?.id) { "Registration does not match this phone." }
        check(prefs.edit().putString("profile", ProfileProtocol.json(profile).toString()).commit()) {
            "Could not save your registration on this phone. Try again."
        }
    }

    /**
     * Takes no lock itself; the calls in this class run it inside synchronized(lock).
     */
    internal fun credentialOrNull(): ProfileCredential? {
        val id = prefs.getString("id", null) ?: return null
        val token = prefs.getString("token", null) ?: return null
        return if (ProfileProtocol.validId(id) && token.matches(Regex("[0-9a-f]{64}"))) ProfileCredential(id, token) else null
    }

    private companion object { val lock = Any() }
}
