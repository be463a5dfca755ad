/*
 * Holds the text and one labelled evidence value for a single pitch slide.
 */
package com.zennorex.home_ui.pitch

data class DemoPitchSlide(
    val section: String,
    val title: String,
    val body: String,
    val evidenceLabel: String,
    val evidenceValue: String
)
