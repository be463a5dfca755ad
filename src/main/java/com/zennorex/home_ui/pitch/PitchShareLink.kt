package com.zennorex.home_ui.pitch

import java.net.URI

object PitchShareLink {
    const val BUNDLE = "2026-10-event-v1"
    /**
     * Uppercase letters and digits, with single hyphens between groups: "AB-12" passes, while
     * "ab", "-AB" and "AB--1" fail.
     */
    private val pitchId = Regex("[A-Z0-9]+(?:-[A-Z0-9]+)*")

    fun encode(id: String): String {
        require(id.length <= 64 && pitchId.matches(id)) { "Invalid pitch ID" }
        return "pitchswipe://pitch/$id?bundle=$BUNDLE"
    }

    // Returns null for every malformed, foreign, duplicate-parameter, or unknown
    // ID. The query must be exactly the current bundle parameter.
    fun decode(value: String?, allowedIds: Set<String>): String? {
        if (value == null || value.length > 256) return null
        val uri = try {
            URI(value)
        } catch (_: Exception) {
            return null
        }
        // Comparing the whole raw query rejects extra, reordered or repeated parameters.
        if (uri.scheme != "pitchswipe" ||
            uri.rawAuthority != "pitch" ||
            uri.rawFragment != null ||
            uri.rawQuery != "bundle=$BUNDLE"
        ) return null
        val path = uri.rawPath ?: return null
        if (!path.startsWith("/")) return null
        // "/AB-12" gives "AB-12", while "/AB/12" fails the pattern.
        val id = path.substring(1)
        return id.takeIf { it.length <= 64 && pitchId.matches(it) && it in allowedIds }
    }

    // Shared text must contain exactly one custom-scheme link, which is then
    // validated by decode.
    fun decodeSharedText(text: String?, allowedIds: Set<String>): String? {
        if (text == null || text.length > 16_384) return null
        // Matching ignores case, so a differently cased link still counts toward the one-link
        // rule, and decode then rejects it.
        val candidates = Regex("pitchswipe://[^\\s]+", RegexOption.IGNORE_CASE)
            .findAll(text).map { it.value }.toList()
        if (candidates.size != 1) return null
        return decode(candidates.single(), allowedIds)
    }
}
