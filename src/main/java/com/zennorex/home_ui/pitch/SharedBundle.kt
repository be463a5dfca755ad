package com.zennorex.home_ui.pitch

/**
 * The generated equals and hashCode compare bytes by array reference, not by content.
 */
data class SharedBundle(val profile: RegisteredProfile, val bytes: ByteArray?, val deck: DemoPitchDeck?, val url: String?)

/** What a scanned QR holds before it is saved: the same bundle a redeemed share gives. */
typealias QrPreview = SharedBundle
