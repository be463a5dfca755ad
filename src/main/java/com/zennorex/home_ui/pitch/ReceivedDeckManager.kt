/*
 * Stores decks that arrive from others, bundled samples and the user's own imports by coordinating
 * three stores: receipt records, deck files and owned ids. Every public method runs its whole body
 * inside receipts.withMutationLock. Removal paths also drop the affected ids from the "passed" set
 * in the whole_deck_decisions preferences. A deck file is deleted only when its id is not owned
 * and is either a hosted catalog key or matches the IMPORT pattern.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

class ReceivedDeckManager(context: Context) {
    data class Delivery(val deck: DemoPitchDeck, val inserted: Boolean)

    private val context = context.applicationContext
    private val receipts = ReceivedPitchStore(this.context)
    private val files = ImportedPitchStore(this.context)
    private val mine = MyPitchStore(this.context)

    fun receive(bytes: ByteArray, hostedUrl: String, rejectOwned: Boolean = false): Delivery = receipts.withMutationLock {
        // The link is verified and the ownership check runs before files.importDeck writes
        // anything, so a failure or a rejected own pitch leaves no file or link behind.
        ImportedDeckLinkCodec.verify(HostedPitchConfig.BASE_URL, hostedUrl, bytes)
        val sender = ImportedPitchCodec.decode(bytes)
        if (rejectOwned && mine.ownedIds.contains(sender.id)) {
            throw IllegalArgumentException("This is your own pitch. It stays in My Pitch.")
        }
        val deck = files.importDeck(bytes)
        HostedPitchConfig.saveLink(context, deck.id, hostedUrl)
        // inserted is the Boolean returned by receipts.receive for this record.
        Delivery(
            deck,
            receipts.receive(
                ReceivedPitch(
                    deck.id,
                    deck.founderName,
                    deck.name,
                    deck.hook,
                    businessCard = deck.businessCard
                )
            )
        )
    }

    fun loadSamples(): Int = receipts.withMutationLock {
        // Every asset is verified before any import, so one failing sample aborts the whole load
        // with nothing written.
        val verified = SamplePitchCatalog.ids.map { id ->
            context.assets.open("examples/$id.html").use { SamplePitchCatalog.verify(id, it.readBytes()) }
        }
        var inserted = 0
        // Samples are imported in reverse catalog order, and owned ids are skipped; only receipts
        // that return true are counted.
        verified.asReversed().forEach { (id, bytes) ->
            if (id !in mine.ownedIds) {
                val deck = files.importDeck(bytes)
                if (
                    receipts.receive(
                        ReceivedPitch(deck.id, deck.founderName, deck.name, deck.hook, businessCard = deck.businessCard)
                    )
                ) inserted += 1
            }
        }
        inserted
    }

    fun importDraft(bytes: ByteArray): DemoPitchDeck = receipts.withMutationLock {
        files.importDeck(bytes).also { mine.saveOwned(it.id, false) }
    }

    fun importOwned(bytes: ByteArray): DemoPitchDeck = receipts.withMutationLock {
        files.importDeck(bytes).also { mine.saveOwned(it.id) }
    }

    fun delete(id: String): Boolean = receipts.withMutationLock {
        // With no receipt for the id, neither the preferences nor the files are touched.
        if (!receipts.delete(id)) return@withMutationLock false
        clearLegacyPass(setOf(id))
        removeUnownedFile(id)
        true
    }

    fun removeReceivedDecks(): Set<String> = receipts.withMutationLock {
        // clear returns the removed ids, which drive both cleanups.
        val removed = receipts.clear()
        clearLegacyPass(removed)
        removed.forEach(::removeUnownedFile)
        removed
    }

    fun restore(id: String): Boolean = receipts.withMutationLock {
        receipts.restore(id).also { restored -> if (restored) clearLegacyPass(setOf(id)) }
    }

    private fun removeUnownedFile(id: String) {
        if (id in mine.ownedIds) return
        val hosted = HostedDemoCatalog.hashes.containsKey(id)
        // The whole id must match, for example IMPORT- followed by exactly 16 lowercase hex
        // digits; uppercase letters fail.
        val imported = Regex("IMPORT-[0-9a-f]{16}").matches(id)
        if (hosted || imported) files.delete(id)
    }

    private fun clearLegacyPass(ids: Set<String>) {
        if (ids.isEmpty()) return
        val preferences = context.getSharedPreferences("whole_deck_decisions", Context.MODE_PRIVATE)
        val passed = preferences.getStringSet("passed", emptySet()).orEmpty().toSet()
        // Nothing is written unless some id is actually present, and commit is synchronous, so a
        // failed write throws here.
        if (passed.any(ids::contains) && !preferences.edit().putStringSet("passed", passed - ids).commit()) {
            throw IllegalStateException("The saved pass decision could not be updated. Please try again.")
        }
    }
}
