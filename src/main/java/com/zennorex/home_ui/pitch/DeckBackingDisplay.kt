/*
 * Preformatted backing amounts and supporter counts per window, with optional nested support and
 * donations breakdowns.
 */
package com.zennorex.home_ui.pitch

data class DeckBackingDisplay(
    val total: String,
    val week: String,
    val month: String,
    val year: String,
    val supporters: Int,
    val weekSupporters: Int,
    val monthSupporters: Int,
    val yearSupporters: Int,
    val unitLabel: String,
    val support: DeckBackingDisplay? = null,
    val donations: DeckBackingDisplay? = null,
)
