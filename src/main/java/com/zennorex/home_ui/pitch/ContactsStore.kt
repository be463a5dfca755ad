/*
 * Keeps the user's saved pitch contacts as one JSON array in private shared preferences,
 * rebuilding PitchContact values on every read and rewriting the whole array on every change.
 * Entries are keyed "deck:<pitch id>" for a received pitch alone or "profile:<id>" for a saved
 * person, and upsert folds deck-only entries into a person sharing one of their pitch ids. Local
 * removals and clears are kept pending under a generation counter, which acknowledgeClear and
 * mergeRemote compare so a sync started before a local change does nothing. All access is
 * serialized on one lock shared by every instance.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactsStore(context: Context) {
    /**
     * Only the application context is held, so keeping a store does not keep the caller's context
     * alive.
     */
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("pitchswipe_contacts", Context.MODE_PRIVATE)

    /**
     * A missing key reads as "[]", giving an empty list; an entry without id or name throws
     * JSONException, a missing contact reads as empty, and repeated deck ids collapse into one.
     */
    fun load(): List<PitchContact> = synchronized(lock) {
        val arr = JSONArray(prefs.getString("contacts", "[]"))
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val det = o.optJSONObject("details") ?: JSONObject()
            val decks = o.optJSONArray("deckIds") ?: JSONArray()
            PitchContact(
                id = o.getString("id"),
                name = o.getString("name"),
                contact = o.optString("contact"),
                details = det.keys().asSequence().associateWith { det.getString(it) },
                deckIds = (0 until decks.length()).map(decks::getString).toSet(),
            )
        }
    }

    /** Saves or updates an app-created pitch contact from a received pitch. */
    fun receive(pitch: ReceivedPitch): Unit = synchronized(lock) {
        // Pitches the user owns are never stored as contacts.
        if (pitch.id in MyPitchStore(context).ownedIds) return
        // A pitch already kept under a saved person is not added again.
        if (load().any { it.id.startsWith("profile:") && pitch.id in it.deckIds }) return
        // The first non-blank field in label order becomes the contact line: a card with only
        // phone and website gives the phone, and a null card gives no details and an empty
        // contact.
        val details = contactDetails(pitch.businessCard)
        upsert(PitchContact("deck:${pitch.id}", pitch.founder,
            details.values.firstOrNull().orEmpty(), details, setOf(pitch.id)))
    }

    /** Collects the non-blank business card fields as labelled contact details. */
    private fun contactDetails(card: FounderBusinessCard?) = buildMap<String, String> {
        fun add(label: String, value: String?) { if (!value.isNullOrBlank()) put(label, value) }
        add("Email", card?.email); add("Phone", card?.phone); add("Website", card?.website)
        add("Facebook", card?.facebook); add("TikTok", card?.tiktok); add("Instagram", card?.instagram)
        card?.otherSocialLinks?.forEach { (site, link) -> add(site, link) }
    }

    /** Saves/merges one person. */
    fun saveProfile(profile: RegisteredProfile, deck: DemoPitchDeck?) = synchronized(lock) {
        if (profile.id == RegistrationStore(context).load()?.id) {
            throw IllegalArgumentException("This is your own contact.")
        }
        // Retain the nested pitch without making it a separately visible contact.
        if (deck != null) receive(ReceivedPitch(deck.id, deck.founderName, deck.name, deck.hook,
            businessCard = deck.businessCard))
        // This runs after receive, so upsert finds the "deck:" entry just written through the
        // shared pitch id and replaces it with this person; an owned pitch is left out of the
        // person's set.
        upsert(PitchContact("profile:${profile.id}", profile.name, profile.contact,
            contactDetails(deck?.businessCard),
            deck?.id?.takeIf { it !in MyPitchStore(context).ownedIds }?.let(::setOf) ?: emptySet()))
    }

    /** One-time import of received pitches. */
    fun migrate(receipts: List<ReceivedPitch>): Unit = synchronized(lock) {
        // clear and removeContacts also set this flag, so a later import cannot restore deleted
        // contacts.
        if (prefs.getBoolean("migrationDone", false)) return
        val saved = load().flatMap { it.deckIds }.toSet()
        // upsert puts each new entry first, so receiving in reverse keeps order: receipts A, B, C
        // are received C, B, A and stored as A, B, C.
        receipts.filterNot { it.id in saved }.asReversed().forEach(::receive)
        // On a failed commit this throws and the flag stays unset, so the import runs again next
        // time.
        check(prefs.edit().putBoolean("migrationDone", true).commit())
    }

    private fun upsert(incoming: PitchContact) {
        val current = load()
        // A match has the same id, or shares a pitch id when either side is deck-only; two people
        // sharing a pitch stay separate.
        val matches = current.filter { it.id == incoming.id ||
            (it.deckIds.intersect(incoming.deckIds).isNotEmpty() && (it.id.startsWith("deck:") || incoming.id.startsWith("deck:"))) }
        val profile = matches.firstOrNull { it.id.startsWith("profile:") }
        // A matched person keeps its id, and a deck-only incoming takes that person's name and
        // contact: incoming deck:7 against profile:p holding pitch 7 yields profile:p with its own
        // name.
        val merged = incoming.copy(
            id = profile?.id ?: incoming.id,
            name = if (incoming.id.startsWith("deck:") && profile != null) profile.name else incoming.name,
            contact = if (incoming.id.startsWith("deck:") && profile != null) profile.contact
                else incoming.contact.ifBlank { matches.firstOrNull()?.contact.orEmpty() },
            // Older details and pitches are kept; incoming values win on the same label.
            details = matches.flatMap { it.details.toList() }.toMap() + incoming.details,
            deckIds = matches.flatMap { it.deckIds }.toSet() + incoming.deckIds)
        val arr = JSONArray()
        (listOf(merged) + current.filterNot(matches::contains)).forEach {
            arr.put(JSONObject().put("id", it.id).put("name", it.name).put("contact", it.contact)
                .put("details", JSONObject(it.details)).put("deckIds", JSONArray(it.deckIds.toList())))
        }
        // commit is synchronous; a false result throws IllegalStateException with this message.
        check(prefs.edit().putString("contacts", arr.toString()).commit()) {
            "Could not save contact. Try again."
        }
    }

    fun removeContacts(ids: Set<String>): Unit = synchronized(lock) {
        // An empty set writes nothing and leaves the generation unchanged.
        if (ids.isEmpty()) return
        val arr = JSONArray()
        load().filterNot { it.id in ids }.forEach {
            arr.put(JSONObject().put("id", it.id).put("name", it.name).put("contact", it.contact)
                .put("details", JSONObject(it.details)).put("deckIds", JSONArray(it.deckIds.toList())))
        }
        // Ids join any already pending, and the generation bump stops a sync started earlier from
        // merging or acknowledging.
        check(prefs.edit().putString("contacts", arr.toString())
            .putStringSet("deleteIds", pendingDeleteIds + ids)
            .putBoolean("migrationDone", true).putLong("generation", generation + 1L).commit())
    }

    fun clear() = synchronized(lock) {
        // A full clear covers single deletions, so their list is emptied and clearPending carries
        // the request.
        check(prefs.edit().putString("contacts", "[]").putBoolean("clearPending", true)
            .putStringSet("deleteIds", emptySet()).putBoolean("migrationDone", true)
            .putLong("generation", generation + 1L).commit()) {
            "Could not clear contacts."
        }
    }

    /**
     * Pending clears and deletions are kept until acknowledged. The generation is bumped on
     * every local clear or removal, so a remote merge started before it is not applied.
     */
    val clearAllPending: Boolean get() = synchronized(lock) { prefs.getBoolean("clearPending", false) }
    val pendingDeleteIds: Set<String> get() = synchronized(lock) { prefs.getStringSet("deleteIds", emptySet()).orEmpty().toSet() }
    /**
     * True while a full clear or any single deletion awaits acknowledgement.
     */
    val clearPending: Boolean get() = clearAllPending || pendingDeleteIds.isNotEmpty()
    val generation: Long get() = synchronized(lock) { prefs.getLong("generation", 0L) }

    fun acknowledgeClear(expectedGeneration: Long): Boolean = synchronized(lock) {
        // Example: a sync reads generation 3, the user then removes a contact (generation 4), and
        // acknowledging 3 returns false, keeping the new deletion pending.
        if (generation != expectedGeneration) return false
        check(prefs.edit().putBoolean("clearPending", false).putStringSet("deleteIds", emptySet()).commit())
        true
    }

    /**
     * Without expectedGeneration the default reads the current generation, so normally only
     * pending clears or deletions stop the merge.
     */
    @Throws(JSONException::class)
    fun mergeRemote(remote: List<PitchContact>, expectedGeneration: Long = generation): Unit = synchronized(lock) {
        if (clearPending || generation != expectedGeneration) return
        val current = load()
        val owned = MyPitchStore(context).ownedIds
        val localProfileId = RegistrationStore(context).load()?.id
        // Skipped are the user's own profile, ids already stored locally (the local copy stays
        // unchanged) and deck-only contacts of owned pitches.
        val incoming = remote.filterNot { it.id == "profile:$localProfileId" ||
            it.id in current.map { c -> c.id } ||
            (it.id.startsWith("deck:") && it.id.removePrefix("deck:") in owned) }
        if (incoming.isEmpty()) return
        // Local pitch-only contacts covered by an incoming person are folded into it.
        val replaced = current.filter { it.id.startsWith("deck:") && incoming.any { s ->
            s.id.startsWith("profile:") && s.deckIds.intersect(it.deckIds).isNotEmpty() } }
        // Each incoming entry absorbs the folded deck-only contacts sharing a pitch with it; on a
        // shared label the local detail wins, and owned pitch ids are removed.
        val settled = incoming.map { newer ->
            val older = replaced.filter { it.deckIds.intersect(newer.deckIds).isNotEmpty() }
            newer.copy(
                details = newer.details + older.flatMap { it.details.toList() }.toMap(),
                deckIds = (newer.deckIds + older.flatMap { it.deckIds }) - owned)
        }
        // Untouched local entries keep their order and the new ones follow.
        val merged = current.filterNot(replaced::contains) + settled
        val arr = JSONArray()
        merged.forEach {
            arr.put(JSONObject().put("id", it.id).put("name", it.name).put("contact", it.contact)
                .put("details", JSONObject(it.details)).put("deckIds", JSONArray(it.deckIds.toList())))
        }
        check(prefs.edit().putString("contacts", arr.toString()).commit()) {
            "Could not save synced contacts."
        }
    }

    private companion object {
        /**
         * Kept in the companion object so all instances share it; synchronized is reentrant, so
         * saveProfile can call receive and upsert while holding it.
         */
        val lock = Any()
    }
}
