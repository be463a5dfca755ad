package com.zennorex.home_ui.pitch

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/// A demo investor-pitch deck created by a founder.
data class DemoPitchDeck(
    val id: String,
    val name: String,
    val category: String,
    val hook: String,
    val founderName: String,
    val founderRole: String,
    val founderBio: String,
    val avatarAsset: String,
    val revenue: String,
    val growth: String,
    val raising: String,
    val businessCard: FounderBusinessCard,
    val traction: DemoDeckTraction,
    /// The deck's slides, in order.
    val slides: List<DemoPitchSlide>,
    /// URL of the pitch video, if there is one.
    val videoURL: String? = null,
    /// Optional description of the pitch video.
    val videoDescription: String? = null,
)

/// Formats an amount given in cents as US dollars (3_200_000 → "$32,000.00").
internal fun demoUsdc(cents: Long): String =
    NumberFormat.getCurrencyInstance(Locale.US).format(BigDecimal.valueOf(cents, 2))
