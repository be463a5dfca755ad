/*
 * Uploads deck bytes to a hosting service, downloads them back by link and posts a saved receipt,
 * all against the one origin fixed at construction. Each request opens a connection through open,
 * requires a 2xx status through requireSuccess, reads bodies through the size-capped readBounded
 * and disconnects in finally. Links and fingerprints go through ImportedDeckLinkCodec, so a deck
 * is accepted only when its SHA-256 matches the hash in its link.
 */
package com.zennorex.home_ui.pitch

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONObject

class ImportedDeckHostingClient(private val baseUrl: String) {
    /**
     * Parsed once here, so an invalid or non-root base address fails at construction rather than
     * on the first request.
     */
    private val origin = ImportedDeckLinkCodec.base(baseUrl)
    fun upload(bytes: ByteArray, token: String, ownerId: String? = null): HostedPitch {
        // Runs the bytes through ImportedPitchCodec.decode and discards the result, before the
        // token check or any connection.
        ImportedPitchCodec.decode(bytes)
        // Tokens are limited to printable ASCII without spaces.
        require(token.isNotBlank() && token.length <= 4096 && token.all { it in '!'..'~' }) { "Add a valid upload token in hosting settings." }
        // Resolving an absolute path replaces any path on the origin, giving the base host plus
        // /v1/decks.
        val connection = open(origin.resolve("/v1/decks"))
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/html; charset=utf-8")
            connection.setRequestProperty("Authorization", "Bearer $token")
            ownerId?.let {
                // A rejected owner id throws IllegalArgumentException, which the catch below
                // passes through unchanged.
                require(ProfileProtocol.validId(it))
                connection.setRequestProperty("X-PitchSwipe-Owner-ID", it)
            }
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            requireSuccess(connection)
            val responseBytes = connection.inputStream.use { it.readBounded(8 * 1024) }
            val response = try {
                JSONObject(String(responseBytes, Charsets.UTF_8))
            } catch (_: Exception) {
                throw IOException("The hosting service returned an invalid response.")
            }
            val link = (response.opt("url") as? String) ?: throw IOException("The hosting service did not return a deck link.")
            val returnedHash = (response.opt("sha256") as? String) ?: throw IOException("The hosting service did not return a deck fingerprint.")
            val result = ImportedDeckLinkCodec.decode(baseUrl, link)
            // Three hashes must agree: the one in the returned link, the sha256 field and the hash
            // computed here from the uploaded bytes.
            if (result.sha256 != returnedHash || returnedHash != ImportedDeckLinkCodec.sha256(bytes)) throw IllegalArgumentException("The hosting service returned a different deck fingerprint. Try again.")
            return result
        } catch (error: IllegalArgumentException) {
            throw error
        } catch (_: Exception) {
            throw IOException("Could not upload this deck. Check your connection and hosting settings, then try again.")
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class, URISyntaxException::class)
    fun download(link: String, token: String? = null): ByteArray {
        // Decoding first rejects links on another host or port, or without a /v1/decks/<hash>
        // path, before any connection opens.
        val expected = ImportedDeckLinkCodec.decode(baseUrl, link)
        val connection = open(URI(expected.url))
        try {
            connection.requestMethod = "GET"
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            requireSuccess(connection)
            // The body is capped at ImportedPitchCodec.MAX_BYTES, then verify checks its SHA-256
            // against the link's hash and decodes it, so mismatched bytes are never returned.
            return connection.inputStream.use { it.readBounded(ImportedPitchCodec.MAX_BYTES) }.also { ImportedDeckLinkCodec.verify(baseUrl, link, it) }
        } catch (error: IllegalArgumentException) {
            throw error
        } catch (_: Exception) {
            throw IOException("Could not download this deck. Check your connection and try again.")
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Any failure, including an invalid link or a non-2xx status, yields false instead of
     * throwing.
     */
    fun acknowledgeSaved(link: String, receiptId: String): Boolean = runCatching {
        val expected = ImportedDeckLinkCodec.decode(baseUrl, link)
        val body = JSONObject().put("status", "saved").put("sha256", expected.sha256).put("receiptId", receiptId).toString().toByteArray(Charsets.UTF_8)
        val connection = open(URI(expected.url + "/receipt"))
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            requireSuccess(connection)
        } finally {
            connection.disconnect()
        }
        true
    }.getOrDefault(false)

    private fun open(uri: URI): HttpURLConnection {
        return try {
            (uri.toURL().openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 15_000
                // Redirects are not followed, so a 3xx response fails requireSuccess rather than
                // reaching another host.
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("Accept", "application/json, text/html")
            }
        } catch (_: Exception) {
            throw IOException("Could not connect to the configured hosting service.")
        }
    }

    private fun requireSuccess(connection: HttpURLConnection) {
        if (connection.responseCode !in 200..299) throw IOException("The hosting service could not complete this request.")
    }

    // Reads the whole stream, failing as soon as more than limit bytes arrive.
    private fun InputStream.readBounded(limit: Int): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8 * 1024)
        while (true) {
            val count = read(buffer)
            if (count < 0) break
            // The check runs before writing, so with limit 8192 a full 8192-byte read passes but
            // one more byte throws.
            if (output.size() + count > limit) throw IOException("The hosting response is too large.")
            output.write(buffer, 0, count)
        }
        return output.toByteArray()
    }
}
