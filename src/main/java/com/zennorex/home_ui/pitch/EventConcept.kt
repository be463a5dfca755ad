package com.zennorex.home_ui.pitch

/**
 * The event decks in EventPitchDecks.kt are built from these.
 */
internal data class EventConcept(
    val name: String,
    val category: String,
    val founder: String,
    val stage: String,
    val region: String,
    val tags: String,
    val customer: String,
    val problem: String,
    val solution: String,
    val workflow: String,
    val channel: String,
    val risk: String,
    val milestone: String,
    val experience: String,
)
