package com.zennorex.home_ui.pitch

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

// Font families used by the beam transceiver screen, and colour accessors that read from the
// shared pitch palette.

private val BeamMono = FontFamily(
    Font(com.zennorex.home_ui.R.font.jetbrains_mono),
)

private val BeamHeading = FontFamily(
    Font(com.zennorex.home_ui.R.font.space_grotesk),
)

private val BeamBody = FontFamily(
    Font(com.zennorex.home_ui.R.font.inter),
)

private val BeamSymbols = FontFamily(
    Font(com.zennorex.home_ui.R.font.material_symbols),
)

/**
 * Custom getters read PitchColors on every access instead of copying a value when the file
 * initialises, so each use sees whatever the shared palette holds at that moment.
 */
private val beamBg get() = PitchColors.background
private val beamNight get() = PitchColors.night
private val beamPanel get() = PitchColors.panel
private val beamHigh get() = PitchColors.high
internal val beamCyan get() = PitchColors.accent
internal val beamGreen get() = PitchColors.success
internal val beamWhite get() = PitchColors.ink
internal val beamMuted get() = PitchColors.muted
