/*
 * Judges how well one demo deck fits a user's chosen categories and comma-separated topics with
 * case-insensitive text matching only. The deck's category is compared with the interests. Each
 * topic is searched as a whole phrase through the summary and then each slide's title, body and
 * evidence line, and its first hit becomes a quoted excerpt. The result carries a label, reasons,
 * up to three excerpts and a fixed limitation note.
 */
package com.zennorex.home_ui.pitch

import java.util.Locale

data class PitchFitRecommendation(
    val title: String,
    val reasons: List<String>,
    val evidence: List<String>,
    val limitation: String,
)

internal fun recommendPitch(pitch: DemoPitchDeck, interests: Set<String>, topics: String): PitchFitRecommendation {
    val selected = interests.map(String::trim).filter(String::isNotEmpty)
    /**
     * Topics are split on commas, inner whitespace is collapsed and case-insensitive duplicates
     * are dropped, keeping the first spelling: "AI  tools, ai tools" gives ["AI tools"].
     */
    val keywords = topics.split(',').map { it.trim().replace(Regex("\\s+"), " ") }
        .filter(String::isNotEmpty).distinctBy { it.lowercase(Locale.ROOT) }
    val limitation = "Rules-based, on-device category and keyword matching, not AI understanding or fact verification. " +
        "A mention can describe a problem or something the founder does not offer. You decide whether to review; this never votes or sends support."
    if (selected.isEmpty() && keywords.isEmpty()) {
        return PitchFitRecommendation("Add your interests", listOf("Choose categories or enter topics to get a personal fit recommendation."), emptyList(), limitation)
    }

    /**
     * This order decides which source is quoted: the summary beats slides, and earlier slides beat
     * later ones.
     */
    val sourceParts = buildList {
        add("Pitch summary" to pitch.hook)
        pitch.slides.forEachIndexed { index, slide ->
            val source = "Slide ${index + 1}: ${slide.title.take(80)}"
            add(source to slide.title)
            add(source to slide.body)
            add(source to "${slide.evidenceLabel}: ${slide.evidenceValue}")
        }
    }
    val categoryMatch = selected.any { it.equals(pitch.category.trim(), ignoreCase = true) }
    val keywordResults = keywords.mapNotNull { keyword ->
        val words = keyword.split(' ')
        // Whole-phrase match: no letter, digit or underscore directly before or after, any whitespace between words
        val pattern = Regex(
            "(?<![\\p{L}\\p{N}_])${words.joinToString("\\s+") { Regex.escape(it) }}(?![\\p{L}\\p{N}_])",
            RegexOption.IGNORE_CASE
        )
        sourceParts.firstNotNullOfOrNull { (source, text) ->
            val hit = pattern.find(text) ?: return@firstNotNullOfOrNull null
            // The window starts 55 chars before the hit and spans 180, so a hit at 100 in a
            // 400-char text gives 45..225, with ellipses on both sides.
            val start = (hit.range.first - 55).coerceAtLeast(0)
            val end = (start + 180).coerceAtMost(text.length)
            val excerpt = buildString {
                append(if (start > 0) "…" else "")
                append(text.substring(start, end).replace(Regex("\\s+"), " "))
                append(if (end < text.length) "…" else "")
            }
            keyword to "$source — “$excerpt”"
        }
    }

    val reasons = buildList {
        if (categoryMatch) add("${pitch.category} matches a category you selected.")
        keywordResults.take(3).forEach { (keyword, _) -> add("The deck mentions your topic “${keyword.take(80)}”.") }
        // With 5 matched topics, 3 are named and this adds "2 more".
        if (keywordResults.size > 3) add("${keywordResults.size - 3} more of your topics appear in the deck.")
        if (isEmpty()) add("No selected category or exact topic phrase matched this deck. This does not mean it is a bad pitch.")
    }
    val label = if (categoryMatch || keywordResults.isNotEmpty()) "Matches your interests" else "No stated match"
    return PitchFitRecommendation(label, reasons, keywordResults.take(3).map { it.second }.distinct(), limitation)
}
