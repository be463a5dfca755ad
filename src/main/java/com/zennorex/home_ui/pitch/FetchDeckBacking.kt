/*
 * Finds backing for a deck from the SHA-256 of its stored bytes, paired with the deck id.
 */
package com.zennorex.home_ui.pitch

import java.security.MessageDigest

suspend fun fetchDeckBacking(
    store: ImportedPitchStore,
    deck: DemoPitchDeck,
): Pair<String, DeckBackingDisplay>? = runCatching {
    val hash = MessageDigest.getInstance("SHA-256")
        .digest(store.readBytes(deck.id))
        .joinToString("") { byte -> "%02x".format(byte) }
    deck.id to fetchTestSupportBacking(hash)
}.getOrNull()
