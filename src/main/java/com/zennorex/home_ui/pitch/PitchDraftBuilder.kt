/*
 * Builds a JSON pitch draft from pasted text or edited fields, wraps a draft in a single HTML
 * page, and reads the JSON back from such a page. local splits text into slides; edited overlays
 * new fields on an existing draft; encode embeds the JSON in one script element, which metadata
 * later finds as the first script element. Both encode and metadata pass the bytes through
 * ImportedPitchCodec.decode, and any exception it throws stops either call.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONArray
import org.json.JSONObject

object PitchDraftBuilder {
    fun local(title: String, category: String, text: String): JSONObject {
        val clean = text.trim()
        // Length is checked after trimming, so surrounding whitespace does not count and
        // all-whitespace input is rejected.
        require(clean.isNotEmpty() && clean.length <= 24_000) { "Paste your pitch text (up to 24,000 characters)." }
        val safeTitle = title.trim().ifBlank { "My Pitch" }
        require(safeTitle.length <= 120 && category.trim().length <= 48) { "Shorten your title or category." }
        val pages = mutableListOf<String>()
        var rest = clean
        // Cut pages of at most 1800 chars, preferring a line or word break past 600, never inside a surrogate pair.
        while (rest.isNotEmpty()) {
            var end = minOf(rest.length, 1_800)
            if (end < rest.length) {
                // lastIndexOf searches backward from index end, so a break exactly at 1800 can be
                // the cut, and trim drops it from both sides; e.g. 2500 chars with a newline at
                // 1200 gives a 1200-char first page.
                val paragraph = rest.lastIndexOf('\n', end)
                val sentence = rest.lastIndexOf(' ', end)
                end = when {
                    paragraph > 600 -> paragraph
                    sentence > 600 -> sentence
                    else -> end
                }
                if (end > 0 && rest[end - 1].isHighSurrogate()) end -= 1
            }
            pages += rest.substring(0, end).trim()
            rest = rest.substring(end).trim()
        }
        val slides = JSONArray().apply {
            pages.forEachIndexed { index, body ->
                put(
                    JSONObject()
                        .put("section", "Slide ${index + 1}")
                        .put("title", if (index == 0) safeTitle else "$safeTitle · ${index + 1}")
                        .put("body", body),
                )
            }
        }
        return JSONObject()
            .put("title", safeTitle)
            .put("category", category.trim().ifBlank { "STARTUP" })
            .put("summary", clean.prefix(600))
            .put("slides", slides)
    }

    fun metadata(bytes: ByteArray): JSONObject {
        ImportedPitchCodec.decode(bytes)
        val html = bytes.toString(Charsets.UTF_8)
        val match = Regex(
            """<script\b[^>]*>(.*?)</script\s*>""",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
        ).find(html)
        // Without a script element match is null and match!! throws.
        return JSONObject(match!!.groupValues[1])
    }

    fun edited(
        base: JSONObject?,
        title: String,
        category: String,
        summary: String,
        slides: List<JSONObject>,
    ): JSONObject {
        require(slides.size in 1..30) { "Keep between 1 and 30 pages." }
        // Parsing base and each slide from toString makes new objects, so the puts leave the
        // caller's JSON unchanged.
        return JSONObject(base?.toString() ?: "{}")
            .put("title", title.trim())
            .put("category", category.trim())
            .put("summary", summary.trim())
            .put("slides", JSONArray(slides.map { JSONObject(it.toString()) }))
    }

    fun encode(draft: JSONObject, founder: String, owner: String): ByteArray {
        require(ProfileProtocol.validId(owner)) { "Register before saving a pitch." }
        val deck = JSONObject(draft.toString()).put("schemaVersion", 1)
        if (!deck.has("founder")) deck.put("founder", JSONObject().put("name", founder))
        // Escape markup characters so the JSON cannot break out of the script element.
        val safeJson = deck.toString()
            .replace("<", "\\u003c")
            .replace(">", "\\u003e")
            .replace("&", "\\u0026")
        val html = """<!doctype html><html><head><meta charset="utf-8"></head><body>"""
        val script = """<script id="pitchswipe-deck" type="application/json">"""
        val bytes = (
            html +
            script +
            safeJson +
            """</script><!-- PitchSwipe owner: $owner --></body></html>"""
            ).toByteArray(Charsets.UTF_8)
        ImportedPitchCodec.decode(bytes)
        return bytes
    }

    private fun String.prefix(length: Int): String {
        val end = minOf(this.length, length)
        // A cut that would split a surrogate pair steps back one: a pair at 599–600 gives 599
        // characters.
        return substring(0, if (end < this.length && this[end - 1].isHighSurrogate()) end - 1 else end)
    }
}
