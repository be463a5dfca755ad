package com.zennorex.home_ui.pitch

/**
 * One pitch as shown to users; every field is non-null.
 */
data class Pitch(
    val id: String,
    val name: String,
    val category: String,
    val headline: String,
    val problem: String,
    val solution: String,
    val founder: String,
    val location: String,
    val lookingFor: String,
    val sampleBackers: Int
)
