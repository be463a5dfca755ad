/*
 * Stores a scanned preview's deck through ReceivedDeckManager, then saves any attached profile,
 * linked to that deck when one was received; returns null without a deck.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

internal suspend fun deliverPitch(pending: QrPreview, context: Context): ReceivedDeckManager.Delivery? {
    val saved = pending.deck?.let {
        // A deck already owned in My Pitch is rejected before anything is written.
        if (MyPitchStore(context).ownedIds.contains(it.id)) {
            throw IllegalArgumentException("This pitch is already in My Pitch.")
        }
        ReceivedDeckManager(context).receive(
            requireNotNull(pending.bytes),
            requireNotNull(pending.url),
            true,
        )
    }
    pending.profile?.let { ContactsStore(context).saveProfile(it, saved?.deck) }
    return saved
}
