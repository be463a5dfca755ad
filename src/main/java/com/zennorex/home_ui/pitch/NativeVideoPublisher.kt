/*
 * Uploads a deck to the signed-in account, checks the server's answer, then records the result on
 * the device. The bytes are tagged with the owner, hashed, posted, and verified against the
 * returned hash, profile and link. Only then are the deck, its link, the profile and the active
 * selection saved locally. The account is rechecked between these steps, so a sign-in change
 * partway through stops the remaining writes.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class NativeVideoPublisher(private val context: Context) {
    fun save(original: ByteArray) {
        val registration = RegistrationStore(context)
        val credential = registration.credentialOrNull()
            ?: throw IllegalStateException("Register before saving your video.")
        val marker = "<!-- PitchSwipe owner: ${credential.id} -->"
        // Appends the owner marker only when it is missing, so saving already tagged bytes leaves
        // them unchanged. The hash below covers the tagged bytes, which are what the server
        // receives and must echo back.
        val bytes = if (String(original, Charsets.UTF_8).contains(marker)) original
            else original + "\n$marker\n".toByteArray(Charsets.UTF_8)
        val deck = ImportedPitchCodec.decode(bytes)
        val deckHash = ImportedDeckLinkCodec.sha256(bytes)
        // Compares the current credential with the one captured at the start; any change aborts
        // before the next step.
        fun checkAccount() { if (registration.credentialOrNull() != credential) throw IllegalStateException("Account changed. Open My Pitch again.") }
        checkAccount()
        val connection = URL("${HostedPitchConfig.BASE_URL}/v1/profiles/${credential.id}/deck")
            .openConnection() as HttpURLConnection
        val (profile, hostedUrl) = try {
            connection.apply {
                requestMethod = "POST"
                doOutput = true
                // Redirects are not followed, so the request and its bearer token go only to the
                // URL built above.
                instanceFollowRedirects = false
                useCaches = false
                connectTimeout = 15_000
                readTimeout = 25_000
                setRequestProperty("Authorization", "Bearer ${credential.token}")
                setRequestProperty("Content-Type", "text/html; charset=utf-8")
                setRequestProperty("X-PitchSwipe-Activate", "1")
                // Declares the exact body length up front, so the connection streams the body
                // instead of buffering it.
                setFixedLengthStreamingMode(bytes.size)
            }
            connection.outputStream.use { it.write(bytes) }
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("Could not save video to your account. Check your connection and try again.")
            }
            val body = connection.inputStream.use { stream ->
                ByteArrayOutputStream().also { output ->
                    val chunk = ByteArray(4096)
                    while (true) {
                        val read = stream.read(chunk)
                        if (read < 0) break
                        // Caps the response body at 32,768 bytes; a larger reply is treated as
                        // invalid.
                        if (output.size() + read > 32_768) throw IllegalStateException("Invalid server response.")
                        output.write(chunk, 0, read)
                    }
                }
            }.toString(Charsets.UTF_8.name())
            val response = JSONObject(body)
            // The reply must name protocol version 1, this account as owner, and the same SHA-256
            // as the bytes sent. Any mismatch throws, and so does a missing field, through
            // JSONObject.
            if (response.getInt("version") != 1 || response.getString("ownerId") != credential.id ||
                response.getString("sha256") != deckHash) throw IllegalStateException("Video save verification failed. Please retry.")
            val profile = ProfileProtocol.decode(response.getJSONObject("profile"), credential.id)
            // Confirms that the returned profile now points at this deck as its active deck.
            check(profile.deckSha256 == deckHash) { "The server did not activate your updated pitch." }
            val hostedUrl = response.getString("url")
            // The returned link must decode under the deck host to the same hash.
            check(ImportedDeckLinkCodec.decode(HostedPitchConfig.BASE_URL, hostedUrl).sha256 == deckHash) { "Check failed." }
            profile to hostedUrl
        } finally {
            // Runs after success and after every failure above, releasing the connection.
            connection.disconnect()
        }
        checkAccount()
        // Store the deck locally only after the server verified and activated it.
        ReceivedDeckManager(context).importOwned(bytes)
        checkAccount()
        // Keep the hosted deck link; commit() so it is written immediately.
        if (!context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE)
                .edit().putString("link:${deck.id}", hostedUrl).commit()
        ) {
            throw IllegalStateException("Could not save offline pitch link. Retry saving.")
        }
        checkAccount()
        registration.save(profile)
        checkAccount()
        MyPitchStore(context).selectActive(deck.id)
    }
}
