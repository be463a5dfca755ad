/*
 * Resolves a pitch's receiving wallet from the devnet recipient map first, and otherwise from a
 * lookup keyed by the saved pitch's SHA-256.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

internal suspend fun receivingAddress(context: Context, pitchId: String): String? {
    devnetPitchRecipients[pitchId]?.let { return it }
    val bytes = ImportedPitchStore(context).readBytes(pitchId)
    val pitch = ImportedPitchCodec.decode(bytes)
    require(pitch.id == pitchId) { "The saved pitch could not be verified." }
    val hash = ImportedDeckLinkCodec.sha256(bytes)
    // Returns null when the lookup yields nothing for that hash.
    return WalletBindingClient("https://registry.example").load(hash)?.wallet
}
