package com.zennorex.home_ui.pitch

/**
 * One suggestion with its reasons, evidence and a single stated limitation.
 */
data class PitchFitRecommendation(
    val title: String,
    val reasons: List<String>,
    val evidence: List<String>,
    val limitation: String,
)
