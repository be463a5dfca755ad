package com.zennorex.home_ui.pitch

import androidx.compose.ui.graphics.Color

enum class PitchTheme(val id: String, val label: String) {
    Cyberpunk("cyberpunk", "Cyberpunk"),
    Midnight("midnight", "Midnight"),
    Aurora("aurora", "Aurora"),
    Violet("violet", "Violet"),
    Ember("ember", "Ember"),
    Graphite("graphite", "Graphite");

    /**
     * Matching is on id, not the enum name, so changing an id makes old values resolve to
     * Cyberpunk.
     */
    companion object {
        /** Falls back to Cyberpunk for a missing or unknown ID. */
        fun fromId(id: String?): PitchTheme = entries.firstOrNull { it.id == id } ?: Cyberpunk
    }
}

/** A theme's own accent and ink, as its palette entry gives them (Cyberpunk: the built-in ones). */
class PitchThemePalette(theme: PitchTheme) {
    private val colors = PitchPaletteData.colors[theme.id]
    val accent = Color(colors?.get("accent") ?: 0xFF00F0FF)
    val ink = Color(colors?.get("ink") ?: 0xFFDBFCFF)
}

val PitchTheme.palette: PitchThemePalette get() = PitchThemePalette(this)
