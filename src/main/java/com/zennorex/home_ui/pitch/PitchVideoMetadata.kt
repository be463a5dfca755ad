/*
 * Validates YouTube links and reduces them to an 11-character video ID or a canonical watch URL,
 * and checks an optional description against that URL. videoId does the strict parsing and throws
 * one shared message for any rejected link. The other two functions accept raw JSON values and
 * treat null and JSONObject.NULL as absent.
 */
package com.zennorex.home_ui.pitch

import java.net.URI
import java.net.URLDecoder
import java.util.Locale
import org.json.JSONObject

internal object PitchVideoMetadata {
    /**
     * Matched against the whole lowercased authority, so a link with a port or user info fails.
     */
    private val hosts = setOf(
        "www.youtube.com",
        "youtube.com",
        "m.youtube.com",
        "youtu.be",
    )

    fun videoId(raw: String?): String? {
        val value = raw?.trim() ?: return null
        if (value.isEmpty()) return null
        val error = "Use a valid HTTPS YouTube watch, short, Shorts or embed URL."
        // Only printable ASCII without spaces or backslashes is accepted, up to 512 characters.
        if (value.length > 512 || value.any { it.code !in 0x21..0x7e || it == '\\' }) {
            throw IllegalArgumentException(error)
        }
        val uri = runCatching { URI(value) }.getOrNull()
        if (uri == null || !uri.scheme.equals("https", true)) {
            throw IllegalArgumentException(error)
        }
        val authority = uri.rawAuthority?.lowercase(Locale.ROOT)
        if (authority !in hosts) throw IllegalArgumentException(error)

        val queryItems = uri.rawQuery
            ?.split('&')
            ?.filter { it.isNotEmpty() }
            .orEmpty()
        if (queryItems.size > 64) throw IllegalArgumentException(error)
        // Holds the values of every parameter whose decoded key is v; a bare key with no equals
        // sign gives an empty value.
        val requestedIds = queryItems
            .map { it.split('=', limit = 2) }
            .filter { it[0].unquote() == "v" }
            .map { it.getOrElse(1) { "" }.unquote() }
        val path = uri.rawPath.orEmpty()
        val host = uri.rawAuthority.lowercase(Locale.ROOT)
        val id = when {
            host == "youtu.be" -> {
                if (requestedIds.isNotEmpty() || !path.startsWith('/')) {
                    throw IllegalArgumentException(error)
                }
                path.drop(1)
            }
            path == "/watch" -> {
                // Two v values fail rather than one of them being chosen.
                if (requestedIds.size != 1) throw IllegalArgumentException(error)
                requestedIds.single()
            }
            requestedIds.isEmpty() && path.matches(Regex("/(shorts|embed)/[A-Za-z0-9_-]{11}")) -> {
                path.substringAfterLast('/')
            }
            else -> throw IllegalArgumentException(error)
        }
        // This also rejects youtu.be paths with extra segments, because their slash stays in the
        // ID.
        if (!id.matches(Regex("[A-Za-z0-9_-]{11}"))) {
            throw IllegalArgumentException(error)
        }
        return id
    }

    private fun String.unquote(): String = URLDecoder.decode(this, "UTF-8")

    /**
     * A blank string yields null through videoId, and any non-string value throws.
     */
    fun canonicalURL(raw: Any?): String? {
        if (raw == null || raw == JSONObject.NULL) return null
        if (raw !is String) throw IllegalArgumentException("videoURL must contain text.")
        return videoId(raw)?.let { "https://www.youtube.com/watch?v=$it" }
    }

    fun validateDescription(raw: Any?, videoURL: String?): String? {
        if (raw == null || raw == JSONObject.NULL) return null
        // Allows at most 5000 characters before trimming, and no control characters except
        // newline, carriage return and tab.
        val text = (raw as? String)
            ?.takeIf { it.length <= 5_000 && it.none { char -> char.code < 0x20 && char !in "\n\r\t" || char.code == 0x7f } }
            ?: throw IllegalArgumentException("Use plain video description text up to 5000 characters.")
        val description = text.trim().takeIf { it.isNotEmpty() }
        // Text that is only whitespace counts as absent.
        if (description != null && videoURL == null) {
            throw IllegalArgumentException("Add a video URL before its description.")
        }
        return description
    }
}
