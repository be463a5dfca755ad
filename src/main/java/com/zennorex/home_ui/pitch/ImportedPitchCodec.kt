/*
 * Turns raw deck bytes into a DemoPitchDeck. The bytes must pass size and strict UTF-8 checks. The
 * file's only script element must then be the JSON metadata block, and each field is trimmed and
 * checked through the optionalText and text helpers. A SHA-256 digest of the exact bytes decides
 * whether the deck is built from a hosted catalog entry or as a new imported deck. updatingVideo
 * runs decode both before and after rewriting the JSON, so it only returns bytes that decode
 * accepts.
 */
package com.zennorex.home_ui.pitch

import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import org.json.JSONObject

// Decodes PitchSwipe HTML decks: exactly one JSON metadata script block, validated field by field.
object ImportedPitchCodec {
    /**
     * The check uses <=, so a file of exactly 1,048,576 bytes is still accepted.
     */
    const val MAX_BYTES = 1024 * 1024

    /**
     * Group 1 holds the raw attribute text and group 2 the element body. DOT_MATCHES_ALL lets a
     * multi-line JSON body match, and IGNORE_CASE means an uppercase SCRIPT tag is counted too.
     */
    private val scripts = Regex(
        pattern = """<script\b([^>]*)>(.*?)</script\s*>""",
        options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

    /**
     * The \2 backreference makes the closing quote match the opening one. Unquoted values and bare
     * attribute names produce no match, so they never reach the checks below.
     */
    private val attributes = Regex(
        pattern = """([a-zA-Z][a-zA-Z0-9_-]*)\s*=\s*(["'])(.*?)\2""",
        options = setOf(RegexOption.DOT_MATCHES_ALL),
    )

    fun decode(bytes: ByteArray): DemoPitchDeck {
        require(bytes.isNotEmpty()) { "This file is empty. Choose a PitchSwipe HTML deck." }
        require(bytes.size <= MAX_BYTES) { "This deck is too large. Use a file smaller than 1 MB." }

        val html = try {
            // Because REPORT is set, malformed bytes make the decoder throw instead of inserting
            // replacement characters, and the catch turns that into the UTF-8 message.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (_: Exception) {
            throw IllegalArgumentException("Save this deck as UTF-8 HTML and try again.")
        }

        val matches = scripts.findAll(html).toList()
        // Every script element is counted, so a second one, even an empty one, rejects the file.
        require(matches.size == 1) {
            "Use the PitchSwipe template with exactly one deck metadata block and no executable scripts."
        }
        val block = matches.single()
        val attrs = attributes.findAll(block.groupValues[1])
            .map { it.groupValues[1].lowercase() to it.groupValues[3] }
            .toList()
        // Names are lowercased first, so ID and id count as duplicates. The two toMap lookups are
        // only reliable because duplicates have already been ruled out.
        val metadataAttributesAreValid = attrs.map { it.first }.distinct().size == attrs.size &&
            attrs.toMap()["id"] == "pitchswipe-deck" &&
            attrs.toMap()["type"] == "application/json" &&
            attrs.none { it.first == "src" }
        require(metadataAttributesAreValid) {
            "This file is missing the PitchSwipe deck metadata. Use the supplied template."
        }

        val data = try {
            JSONObject(block.groupValues[2])
        } catch (_: Exception) {
            throw IllegalArgumentException("The deck information is not valid JSON. Ask your AI to repair it using the template.")
        }
        // Only a number whose text form is "1" passes. An integer 1 passes, a Double 1.0 prints as
        // "1.0" and fails, and the string "1" fails the Number check.
        require(data.opt("schemaVersion") is Number && data.opt("schemaVersion").toString() == "1") {
            "This deck uses an unsupported format. Use PitchSwipe format version 1."
        }

        val videoURL = PitchVideoMetadata.canonicalURL(data.opt("videoURL"))
        val videoDescription = PitchVideoMetadata.validateDescription(data.opt("videoDescription"), videoURL)

        // The digest covers the whole file, so changing even one byte of whitespace loses the
        // catalog match.
        val digest = ImportedDeckLinkCodec.sha256(bytes)
        // Exact bytes of one of the hosted demos map back to that demo's identity.
        val trustedDemoId = HostedDemoCatalog.idForHash(digest)
        val title = data.text("title", 120)
        val category = data.text("category", 48)
        val summary = data.text("summary", 600)
        val founder = data.optJSONObject("founder")
            ?: throw IllegalArgumentException("Add the founder's details to this deck.")
        val founderName = founder.text("name", 120)
        val email = founder.optionalText("email", 254)?.also {
            require(Regex("""[^\s@]+@[^\s@]+\.[^\s@]+""").matches(it) && '?' !in it && '#' !in it) {
                "The founder email is not valid. Use a plain email address."
            }
        }
        val website = founder.optionalText("website", 512)?.also {
            // A string that cannot be parsed gives null and fails the require. A relative address
            // has no scheme and fails as well.
            val uri = runCatching { URI(it) }.getOrNull()
            require(
                uri != null && uri.scheme in listOf("https", "http") &&
                    !uri.host.isNullOrBlank() && uri.userInfo == null
            ) {
                "The founder website must be an http or https address."
            }
        }

        val slideArray = data.optJSONArray("slides")
            ?: throw IllegalArgumentException("Add at least one slide to this deck.")
        // Both 0 and 31 slides are rejected.
        require(slideArray.length() in 1..30) { "A deck must contain between 1 and 30 slides." }
        val slides = (0 until slideArray.length()).map { index ->
            val item = slideArray.optJSONObject(index)
                ?: throw IllegalArgumentException("Slide ${index + 1} is missing its title and text.")
            DemoPitchSlide(
                section = item.optionalText("section", 60) ?: "Slide ${index + 1}",
                title = item.text("title", 160),
                body = item.text("body", 8_000),
                evidenceLabel = if (trustedDemoId != null) {
                    item.optionalText("evidenceLabel", 160) ?: "DEMO"
                } else {
                    "IMPORTED PITCH"
                },
                evidenceValue = if (trustedDemoId != null) {
                    item.optionalText("evidenceValue", 1000) ?: "Fictional"
                } else {
                    "Founder supplied"
                },
            )
        }

        if (trustedDemoId != null) {
            // Fields the file does not supply, such as traction and the business card, come from
            // the catalog entry.
            val trustedMetadata = eventPitchDecks.single { it.id == trustedDemoId }
            return trustedMetadata.copy(
                name = title,
                category = category,
                hook = summary,
                founderName = founderName,
                slides = slides,
                videoURL = videoURL,
                videoDescription = videoDescription,
            )
        }

        return DemoPitchDeck(
            id = "IMPORT-${digest.take(16)}",
            name = title,
            category = category,
            hook = summary,
            founderName = founderName,
            founderRole = "Founder",
            founderBio = "Contact information supplied with this imported pitch.",
            avatarAsset = "founder.png",
            revenue = "Not provided",
            growth = "Not provided",
            raising = "Not provided",
            businessCard = FounderBusinessCard(email = email, website = website),
            traction = DemoDeckTraction(0, 0, 0, 0, DemoBackingAmounts(0L, 0L, 0L, 0L)),
            slides = slides,
            videoURL = videoURL,
            videoDescription = videoDescription,
        )
    }

    // Returns a complete replacement byte array that includes the new metadata and remains a
    // valid PitchSwipe deck.
    fun updatingVideo(
        bytes: ByteArray,
        videoURL: String?,
        videoDescription: String?,
    ): ByteArray {
        // Validating first means the single() call and the non-null group below cannot fail on
        // these bytes.
        decode(bytes)
        val newURL = PitchVideoMetadata.canonicalURL(videoURL)
        val newDescription = PitchVideoMetadata.validateDescription(videoDescription, newURL)
        // Plain decoding is enough here because strict decoding already succeeded inside decode.
        val html = String(bytes, Charsets.UTF_8)
        // The group's range covers only the JSON body, so the rest of the HTML stays byte-for-byte
        // unchanged.
        val block = scripts.findAll(html).single().groups[2]!!
        val data = JSONObject(block.value)
        // A null value removes the key so that it is absent, not stored as JSON null.
        if (newURL == null) data.remove("videoURL") else data.put("videoURL", newURL)
        if (newDescription == null) data.remove("videoDescription") else data.put("videoDescription", newDescription)
        // Escape markup characters so the JSON cannot break out of the script element.
        val safeJSON = data.toString()
            .replace("<", "\\u003c")
            .replace(">", "\\u003e")
            .replace("&", "\\u0026")
        val updated = html.replaceRange(block.range, safeJSON).toByteArray(Charsets.UTF_8)
        // Decoding again confirms that the rewritten file still passes every check before it is
        // returned.
        decode(updated)
        return updated
    }

    /**
     * A key that is absent, null or blank after trimming is reported as missing.
     */
    private fun JSONObject.text(key: String, maximum: Int): String =
        optionalText(key, maximum) ?: throw IllegalArgumentException("This deck is missing $key. Add it and try again.")

    /**
     * The checks run in order: type, trim, length of the trimmed text, then control characters.
     * For example, "  Acme " returns "Acme" and "   " returns null. Length counts UTF-16 units.
     */
    private fun JSONObject.optionalText(key: String, maximum: Int): String? {
        if (!has(key) || isNull(key)) return null
        val value = opt(key)
        require(value is String) { "The $key field must contain text." }
        val cleaned = value.trim()
        require(cleaned.length <= maximum) { "The $key field is too long (maximum $maximum characters)." }
        require(cleaned.all { it.code >= 32 || it == '\n' || it == '\r' || it == '\t' }) {
            "The $key field contains unsupported characters."
        }
        return cleaned.ifEmpty { null }
    }
}
