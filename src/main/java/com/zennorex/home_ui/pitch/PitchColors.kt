package com.zennorex.home_ui.pitch

import androidx.compose.ui.graphics.Color

object PitchColors {
    private fun shade(original: Long, role: String): Color {
        val theme = PitchAppearance.theme
        val colors = PitchPaletteData.colors[theme.id]
        // Cyberpunk always uses the built-in value; other themes use their palette entry for the
        // role, or the built-in value when the theme or role is absent.
        val value = if (theme == PitchTheme.Cyberpunk) original else colors?.get(role) ?: original
        return Color(value)
    }

    /**
     * Getters re-read the theme on every access, so a theme change applies without restart.
     */
    val night: Color get() = shade(0xFF0D0D16, "night")
    val accent: Color get() = shade(0xFF00F0FF, "accent")
    /**
     * Roles are shared: body and ink both read "ink", so other themes color them alike.
     */
    val body: Color get() = shade(0xFFE4E1ED, "ink")
    val high: Color get() = shade(0xFF292932, "high")
    val ink: Color get() = shade(0xFFDBFCFF, "ink")
    val low: Color get() = shade(0xFF1B1B23, "low")
    val muted: Color get() = shade(0xFFB9CACB, "muted")
    val outline: Color get() = shade(0xFF849495, "outline")
    val pink: Color get() = shade(0xFFFF4A8D, "pink")
    val raised: Color get() = shade(0xFF34343D, "raised")
    val successInk: Color get() = shade(0xFFE1FFD1, "successInk")

    val success: Color get() = shade(0xFF33FB0A, "success")
    val artNight: Color get() = shade(0xFF071526, "artNight")
    val artPanel: Color get() = shade(0xFF232738, "artPanel")

    val softAccent: Color get() = shade(0xFF7DF4FF, "softAccent")
    val softPink: Color get() = shade(0xFFFFB1C4, "pink")
    val softSuccess: Color get() = shade(0xFF79FF5B, "success")
    val background: Color get() = shade(0xFF13131B, "background")
    val panel: Color get() = shade(0xFF1F1F27, "panel")
    val receiveSuccess: Color get() = shade(0xFF39FF14, "success")
    val receiveInk: Color get() = shade(0xFFE4F9FC, "ink")
    val receiveMuted: Color get() = shade(0xFFA3B3BF, "muted")
    val accentShade: Color get() = shade(0xFF006970, "accentShade")
    val accentSurface: Color get() = shade(0xFF203039, "accentSurface")
    val accentPanel: Color get() = shade(0xFF172B31, "accentPanel")
    val avatarBorder: Color get() = shade(0xFF5A5959, "avatarBorder")
    val warning: Color get() = shade(0xFFFFC857, "warning")
    val border: Color get() = shade(0xFF3B494B, "border")
    val critical: Color get() = shade(0xFFFF5A5F, "critical")
    val criticalSoft: Color get() = shade(0xFF3A1A1E, "criticalSoft")
    val medium: Color get() = shade(0xFFFFB547, "medium")
}
