/*
 * Value holder for a pitch's stage, geography and tags, with data-class equality.
 */
package com.zennorex.home_ui.pitch

data class EventPitchProfile(
    val stage: String,
    val geography: String,
    val tags: List<String>
)
