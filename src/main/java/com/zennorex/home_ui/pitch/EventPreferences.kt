/*
 * Persists event-screen settings in one private SharedPreferences file, reached through the
 * application context. It stores interest categories with a matches-only flag, an advice toggle
 * with topic text, and per-pitch notes. Reads fall back to defaults when a key is absent. Every
 * write goes through apply(), so it reaches disk asynchronously.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences

class EventPreferences(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "pitchswipe_event_preferences",
        Context.MODE_PRIVATE
    )

    /**
     * Copies the stored set so callers never hold the instance the preferences returned.
     */
    val interests: Set<String>
        get() = preferences.getStringSet("interests", emptySet())
            ?.toSet() ?: emptySet()

    val matchesOnly: Boolean
        get() = preferences.getBoolean("matches_only", false)

    fun saveInterests(categories: Set<String>, only: Boolean) {
        // Drops blank categories first. Both keys are written in one edit, so they change
        // together.
        preferences.edit()
            .putStringSet("interests", categories.filter { it.isNotBlank() }.toSet())
            .putBoolean("matches_only", only)
            .apply()
    }

    var adviceEnabled: Boolean
        get() = preferences.getBoolean("advice_enabled", true)
        set(value) = preferences.edit().putBoolean("advice_enabled", value).apply()

    /**
     * Capped at 500 characters on both write and read, so a longer stored value is still trimmed
     * when it is read.
     */
    var topics: String
        get() = preferences.getString("advice_topics", "").orEmpty().take(500)
        set(value) = preferences.edit().putString("advice_topics", value.take(500)).apply()

    /**
     * Each note is keyed by "note:" plus the pitch ID and capped at 2000 characters. A missing
     * note reads as an empty string.
     */
    fun note(id: String): String = preferences.getString("note:$id", "").orEmpty().take(2000)
    fun saveNote(id: String, text: String) {
        require(id.isNotBlank()) { "A note needs a pitch ID" }
        preferences.edit().putString("note:$id", text.take(2000)).apply()
    }
}
