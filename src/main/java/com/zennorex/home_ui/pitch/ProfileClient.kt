/*
 * Loads and registers profiles on a remote HTTPS registry. load sends an unauthenticated GET for
 * an ID taken from a URL. register sends the trimmed, validated fields by PUT with the stored
 * credential's bearer token, and saves the reply in RegistrationStore only if it equals what was
 * sent. Both go through request, which caps the response at 4096 bytes and decodes it with
 * ProfileProtocol.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONObject

class ProfileClient {
    fun load(url: String): RegisteredProfile = request(
        id = ProfileProtocol.idFromUrl(url),
        body = null,
        token = null,
    )

    fun register(context: Context, name: String, contact: String, deckSha256: String?): RegisteredProfile {
        // The trimmed values are the ones validated, sent and compared, so surrounding whitespace
        // never reaches the server.
        val cleanName = name.trim()
        val cleanContact = contact.trim()
        ProfileProtocol.validate(cleanName, cleanContact, deckSha256)
        val store = RegistrationStore(context)
        val credential = store.credential()
        val desired = RegisteredProfile(
            id = credential.id,
            name = cleanName,
            contact = cleanContact,
            deckSha256 = deckSha256,
        )
        val saved = request(
            id = credential.id,
            body = JSONObject()
                .put("version", 1)
                .put("name", cleanName)
                .put("contact", cleanContact)
                .put("deckSha256", deckSha256 ?: JSONObject.NULL),
            token = credential.token,
        )
        // Checked before store.save, so a mismatched reply is never saved.
        if (saved != desired) {
            throw IllegalStateException("The server returned different registration details. Try again.")
        }
        store.save(saved)
        return saved
    }

    private fun request(id: String, body: JSONObject?, token: String?): RegisteredProfile {
        // The ID is checked before it is placed in the URL path.
        if (!ProfileProtocol.validId(id)) throw IllegalArgumentException("Invalid profile ID.")
        val profileUrl =
            "https://registry.example/v1/profiles/$id"
        val connection = URI(profileUrl).toURL().openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so a 3xx status falls to the generic error below.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.requestMethod = "PUT"
                connection.doOutput = true
                // Only writes send Authorization, so load never sends a token.
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Content-Type", "application/json")
                val payload = body.toString().toByteArray()
                // Fixed-length mode sends a Content-Length header instead of chunking the body.
                connection.setFixedLengthStreamingMode(payload.size)
                connection.outputStream.use { it.write(payload) }
            }
            val status = connection.responseCode
            val stream = when (status) {
                HttpURLConnection.HTTP_OK,
                HttpURLConnection.HTTP_CREATED -> connection.inputStream
                HttpURLConnection.HTTP_NOT_FOUND -> throw IllegalStateException(
                    "This registration is not available yet. Try again.",
                )
                429 -> throw IllegalStateException(
                    "Registration is busy. Please try again in a minute.",
                )
                else -> throw IllegalStateException(
                    "Could not reach registration. Check your connection and try again.",
                )
            }
            val data = stream.use {
                val output = ByteArrayOutputStream()
                val chunk = ByteArray(1_024)
                while (true) {
                    val count = it.read(chunk)
                    if (count < 0) break
                    // Checked before writing, so exactly 4096 bytes pass; with 4000 bytes
                    // buffered, a 1024-byte read makes 5024 and throws.
                    if (output.size() + count > 4_096) {
                        throw IllegalArgumentException("Profile response is too large.")
                    }
                    output.write(chunk, 0, count)
                }
                output.toByteArray()
            }
            // Kotlin's String constructor decodes the bytes as UTF-8, and decode also receives the
            // requested ID.
            return ProfileProtocol.decode(JSONObject(String(data)), id)
        } finally {
            // Runs on success and on every thrown error, releasing the connection.
            connection.disconnect()
        }
    }
}
