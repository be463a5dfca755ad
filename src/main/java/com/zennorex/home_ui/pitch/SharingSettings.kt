/*
 * Holds the contact and deck sharing values that the sharing service returns.
 */
package com.zennorex.home_ui.pitch

data class SharingSettings(val contactSharing: String, val deckSharing: String)
