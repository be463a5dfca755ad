/*
 * Keeps the received pitches as one JSON array under a single key in private shared preferences,
 * each with an opened flag, an optional pass or support decision and an optional business card.
 * Each public method holds one lock. Mutating methods read the whole list, change it and write it
 * all back with a synchronous commit. Receiving a pitch also hands it to ContactsStore. When the
 * store is built, resetReceivedActivityOnce runs on the stored preferences under the same lock.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class ReceivedPitchStore(context: Context) {
    private val contacts = ContactsStore(context)
    private val preferences = context.applicationContext.getSharedPreferences(
        "pitchswipe_received_pitches",
        Context.MODE_PRIVATE
    ).also { stored ->
        synchronized(lock) {
            resetReceivedActivityOnce(context.applicationContext, stored)
        }
    }

    fun load(): List<ReceivedPitch> = synchronized(lock) { read() }

    /**
     * JVM monitors are reentrant, so the action can call this store's other methods under the same
     * lock, which makes a group of calls atomic.
     */
    internal fun <T> withMutationLock(action: () -> T): T = synchronized(lock) { action() }

    fun delete(id: String): Boolean = synchronized(lock) {
        val items = read()
        // An unknown id returns false and writes nothing.
        if (items.none { it.id == id }) return@synchronized false
        write(items.filterNot { it.id == id })
        true
    }

    fun clear(): Set<String> = synchronized(lock) {
        val ids = read().map { it.id }.toSet()
        // When the list is already empty the write is skipped and an empty set is returned.
        if (ids.isNotEmpty()) write(emptyList())
        ids
    }

    fun restore(id: String): Boolean = synchronized(lock) {
        val items = read()
        // Only a passed pitch can be restored, back to undecided; a supported or undecided pitch
        // returns false.
        if (items.none { it.id == id && it.decision == "pass" }) return@synchronized false
        write(items.map { if (it.id == id) it.copy(decision = null) else it })
        true
    }

    fun receive(pitch: ReceivedPitch): Boolean = synchronized(lock) {
        require(pitch.id.isNotBlank()) { "A received pitch needs an ID" }
        val items = read()
        val existing = items.firstOrNull { it.id == pitch.id }
        // On a repeated id the stored copy, not the incoming one, goes to contacts, and that
        // happens before the duplicate returns false.
        contacts.receive(existing ?: pitch)
        if (existing != null) return@synchronized false
        // New pitches go first, so the list is newest first, and their incoming opened and
        // decision values are reset.
        write(listOf(pitch.copy(opened = false, decision = null)) + items)
        true
    }

    fun markOpened(id: String) = synchronized(lock) { update(id) { it.copy(opened = true) } }

    fun decide(id: String, decision: String) = synchronized(lock) {
        require(decision == "pass" || decision == "support") { "Decision must be pass or support" }
        update(id) { it.copy(decision = decision) }
    }

    private fun update(id: String, transform: (ReceivedPitch) -> ReceivedPitch) {
        val items = read()
        // An unknown id is silently ignored, so markOpened and decide give no sign of a miss.
        if (items.none { it.id == id }) return
        write(items.map { if (it.id == id) transform(it) else it })
    }

    private fun read(): List<ReceivedPitch> {
        val array = try {
            JSONArray(preferences.getString("pitches", "[]") ?: "[]")
        } catch (_: Exception) {
            // Unparsable stored text reads as an empty list, and the next write replaces it.
            return emptyList()
        }
        val items = mutableListOf<ReceivedPitch>()
        val seenIds = mutableSetOf<String>()
        // Malformed records and repeated IDs are skipped.
        for (i in 0 until array.length()) {
            val j = array.optJSONObject(i) ?: continue
            val id = j.string("id")?.takeIf { it.isNotBlank() } ?: continue
            val founder = j.string("founder") ?: continue
            val title = j.string("title") ?: continue
            val description = j.string("description") ?: continue
            // The first valid record wins. The id is claimed only after the required fields pass,
            // so a malformed record cannot block a later good one.
            if (!seenIds.add(id)) continue
            items.add(
                ReceivedPitch(
                    id,
                    founder,
                    title,
                    description,
                    j.opt("opened") == true,
                    j.string("decision")?.takeIf { it == "pass" || it == "support" },
                    j.optJSONObject("businessCard")?.toBusinessCard()
                )
            )
        }
        return items
    }

    private fun write(items: List<ReceivedPitch>) {
        val array = JSONArray()
        items.forEach { pitch ->
            array.put(JSONObject().apply {
                put("id", pitch.id)
                put("founder", pitch.founder)
                put("title", pitch.title)
                put("description", pitch.description)
                put("opened", pitch.opened)
                // A missing decision is stored as JSON null, which string() reads back as null.
                put("decision", pitch.decision ?: JSONObject.NULL)
                pitch.businessCard?.let { put("businessCard", it.toJson()) }
            })
        }
        // With commit() the save is synchronous; a failed save throws IllegalStateException,
        // leaving the stored list unchanged.
        val saved = preferences.edit().putString("pitches", array.toString()).commit()
        check(saved) { "Received pitch could not be saved" }
    }

    /**
     * Missing keys, JSON null and non-string values such as numbers all give null.
     */
    private fun JSONObject.string(key: String): String? = opt(key) as? String

    private fun JSONObject.toBusinessCard(): FounderBusinessCard {
        val other = mutableMapOf<String, String>()
        optJSONObject("otherSocialLinks")?.let { json ->
            json.keys().forEach { key ->
                json.string(key)?.let { other[key] = it }
            }
        }
        return FounderBusinessCard(
            string("email"),
            string("phone"),
            string("website"),
            string("facebook"),
            string("tiktok"),
            string("instagram"),
            other
        )
    }

    private fun FounderBusinessCard.toJson() = JSONObject().apply {
        put("email", email ?: JSONObject.NULL)
        put("phone", phone ?: JSONObject.NULL)
        put("website", website ?: JSONObject.NULL)
        put("facebook", facebook ?: JSONObject.NULL)
        put("tiktok", tiktok ?: JSONObject.NULL)
        put("instagram", instagram ?: JSONObject.NULL)
        put("otherSocialLinks", JSONObject(otherSocialLinks))
    }

    private companion object {
        val lock = Any()
    }
}
