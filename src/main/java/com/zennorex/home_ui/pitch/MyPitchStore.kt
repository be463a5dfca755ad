/*
 * Records which pitch IDs the user owns and which one is active in private SharedPreferences,
 * under one lock shared by all instances. Stored IDs are filtered through the same ID rule on
 * every read, and writes use commit() and throw if it fails.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

class MyPitchStore(context: Context) {
    private companion object { val lock = Any() }
    private val preferences = context.applicationContext
        .getSharedPreferences("pitchswipe_my_pitches", Context.MODE_PRIVATE)

    val ownedIds: Set<String>
        get() = synchronized(lock) { readOwned() }
    val activeId: String?
        get() = synchronized(lock) {
            // An active ID that is no longer owned reads as null.
            preferences.getString("active_id", null)?.takeIf { it in readOwned() }
        }

    fun saveOwned(id: String, selectIfEmpty: Boolean = true) {
        synchronized(lock) {
            require(validId(id)) { "Invalid pitch ID." }
            val next = readOwned() + id
            val edit = preferences.edit().putStringSet("owned_ids", next)
            // A missing active_id is also not in next, so saving into a store with no active pitch
            // makes the saved ID active.
            if (selectIfEmpty && preferences.getString("active_id", null) !in next) edit.putString("active_id", id)
            if (!edit.commit()) throw IllegalStateException("Your pitch could not be saved. Try again.")
        }
    }

    fun selectActive(id: String) {
        synchronized(lock) {
            require(validId(id) && id in readOwned()) { "Choose a pitch from My Pitches." }
            if (!preferences.edit().putString("active_id", id).commit()) {
                throw IllegalStateException("Your sharing selection could not be saved. Try again.")
            }
        }
    }

    /**
     * Keeps only decks that are both stored on disk and listed as owned.
     */
    fun load(store: ImportedPitchStore): List<DemoPitchDeck> = ownedIds.let { owned ->
        store.load().filter { it.id in owned }
    }

    private fun readOwned() = preferences.getStringSet("owned_ids", emptySet())
        .orEmpty().filter(::validId).toSet()

    private fun validId(id: String) = id in HostedDemoCatalog.hashes ||
        Regex("IMPORT-[0-9a-f]{16}").matches(id)
}
