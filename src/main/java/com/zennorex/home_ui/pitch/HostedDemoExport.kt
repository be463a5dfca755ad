/*
 * Renders a demo pitch deck as a standalone UTF-8 HTML page that embeds the deck's full metadata
 * as JSON in a script element and shows the header and slides as HTML-escaped text. html builds a
 * nested map, serializes it with canonicalJson, which sorts map keys so the same deck yields the
 * same bytes, and sha256 turns bytes into a 64-character lowercase hex string, the form
 * downloadUrl in HostedPitchConfig accepts. quote escapes the JSON strings and escape escapes the
 * visible HTML text, each applied to its own copy of the values.
 */
package com.zennorex.home_ui.pitch

import java.security.MessageDigest

object HostedDemoExport {
    fun html(deck: DemoPitchDeck): ByteArray {
        val card = deck.businessCard
        // linkedMapOf keeps insertion order, but canonicalJson re-sorts every map by key, so the
        // order written here does not change the output.
        val metadata = linkedMapOf<String, Any?>(
            "schemaVersion" to 1,
            "title" to deck.name,
            "category" to deck.category,
            "summary" to deck.hook,
            "founder" to linkedMapOf(
                "name" to deck.founderName,
                "role" to deck.founderRole,
                "bio" to deck.founderBio,
                "avatarAsset" to deck.avatarAsset,
                "email" to card.email,
                "phone" to card.phone,
                "website" to card.website,
                "facebook" to card.facebook,
                "tiktok" to card.tiktok,
                "instagram" to card.instagram,
                "otherSocialLinks" to card.otherSocialLinks.toSortedMap()
            ),
            "demoFixture" to linkedMapOf(
                "id" to deck.id,
                "fictional" to true,
                "notice" to "Fictional sample data, not verified backing, real payments, or operating results.",
                "revenue" to deck.revenue,
                "growth" to deck.growth,
                "raising" to deck.raising,
                "traction" to linkedMapOf(
                    "totalSupporters" to deck.traction.totalSupporters,
                    "last7DaysSupporters" to deck.traction.last7DaysSupporters,
                    "last30DaysSupporters" to deck.traction.last30DaysSupporters,
                    "last365DaysSupporters" to deck.traction.last365DaysSupporters,
                    "backing" to linkedMapOf(
                        "currency" to "USDC",
                        "unit" to "cents",
                        "totalCents" to deck.traction.backing.totalCents,
                        "last7DaysCents" to deck.traction.backing.last7DaysCents,
                        "last30DaysCents" to deck.traction.backing.last30DaysCents,
                        "last365DaysCents" to deck.traction.backing.last365DaysCents
                    )
                )
            ),
            "slides" to deck.slides.map { slide ->
                linkedMapOf(
                    "section" to slide.section,
                    "title" to slide.title,
                    "body" to slide.body,
                    "evidenceLabel" to slide.evidenceLabel,
                    "evidenceValue" to slide.evidenceValue
                )
            }
        )
        val json = canonicalJson(metadata).replace("<", "\\u003c")
        val html = buildString {
            append("<!doctype html>\n<html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
            append("<title>${escape(deck.name)} — PitchSwipe demo</title>\n")
            append("<style>body{max-width:760px;margin:auto;padding:24px;background:#101018;color:#dcffff;font-family:system-ui,sans-serif}header,section{padding:24px;margin-bottom:20px;background:#20212a;border-radius:16px}p{line-height:1.6;white-space:pre-wrap}small{color:#00d9e9}</style>\n")
            append("<script type=\"application/json\" id=\"pitchswipe-deck\">$json</script>\n</head><body>\n")
            append("<header><small>FICTIONAL EVENT DEMO · ${escape(deck.category)}</small><h1>${escape(deck.name)}</h1><p>${escape(deck.hook)}</p><p>${escape(deck.founderName)} · ${escape(deck.founderRole)}</p><p>${escape(deck.founderBio)}</p><p>Sample figures are fictional, not verified financial support or operating results.</p></header>\n")
            // Slides are numbered from one, so the third of five slides shows "3 / 5".
            deck.slides.forEachIndexed { index, slide ->
                append("<section><small>${index + 1} / ${deck.slides.size} · ${escape(slide.section)}</small><h2>${escape(slide.title)}</h2><p>${escape(slide.body)}</p><p>${escape(slide.evidenceLabel)}: ${escape(slide.evidenceValue)}</p></section>\n")
            }
            append("</body></html>\n")
        }
        // Any change to the markup above changes these bytes and so the sha256 of every exported
        // deck.
        return html.toByteArray(Charsets.UTF_8)
    }

    /**
     * Each digest byte becomes two lowercase hex digits, and the formatter treats a negative byte
     * as unsigned (-1 gives "ff"), so 32 bytes give 64 characters.
     */
    fun sha256(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes)
        .joinToString("") { "%02x".format(it) }

    /**
     * Map entries are sorted by key string, lists keep their order and no whitespace is added.
     * Numbers use toString, so 1.0 stays "1.0"; any other type, such as a Set or an enum, throws
     * IllegalStateException from error().
     */
    fun canonicalJson(value: Any?): String = when (value) {
        null -> "null"
        is String -> quote(value)
        is Boolean, is Number -> value.toString()
        is Map<*, *> -> value.entries.sortedBy { it.key.toString() }.joinToString(",", "{", "}") {
            "${quote(it.key.toString())}:${canonicalJson(it.value)}"
        }
        is List<*> -> value.joinToString(",", "[", "]") { canonicalJson(it) }
        else -> error("Unsupported export value")
    }

    private fun quote(value: String): String = buildString {
        append('"')
        value.forEachIndexed { index, char ->
            when (char) {
                '\b' -> append("\\b"); '\t' -> append("\\t"); '\n' -> append("\\n")
                '\u000C' -> append("\\f"); '\r' -> append("\\r"); '"', '\\' -> append("\\").append(char)
                '/' -> if (index > 0 && value[index - 1] == '<') append("\\").append(char) else append(char)
                else -> if (char.code < 0x20 || char.code in 0x80..0x9F ||
                    char in '\u2000'..'\u20FF'
                ) append("\\u").append(char.code.toString(16).padStart(4, '0')) else append(char)
            }
        }
        append('"')
    }

    /**
     * "&" is replaced first so the entities added afterwards are not escaped again: "<" becomes
     * "&lt;", not "&amp;lt;".
     */
    private fun escape(value: String): String = value
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;")
}
