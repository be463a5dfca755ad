/*
 * Filters or reorders pitch decks by whether each deck's category is one of the chosen interests.
 */
package com.zennorex.home_ui.pitch

fun filterEventPitches(
    pitches: List<DemoPitchDeck>,
    interests: Set<String>,
    matchesOnly: Boolean
): List<DemoPitchDeck> {
    if (interests.isEmpty()) return pitches.toList()
    val (matches, other) = pitches.partition { it.category in interests }
    // Both groups keep their input order, so matching decks come first and the rest follow.
    return if (matchesOnly) matches else matches + other
}
