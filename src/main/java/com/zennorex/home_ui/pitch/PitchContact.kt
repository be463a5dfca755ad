/*
 * Immutable contact record with optional details and linked deck ids.
 */
package com.zennorex.home_ui.pitch

data class PitchContact(
    val id: String,
    val name: String,
    val contact: String = "",
    val details: Map<String, String> = emptyMap(),
    val deckIds: Set<String> = emptySet(),
)
