package com.zennorex.home_ui.pitch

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
