/*
 * Record of a received pitch, with its opened state, optional decision and optional card.
 */
package com.zennorex.home_ui.pitch

data class ReceivedPitch(val id: String, val founder: String, val title: String, val description: String, val opened: Boolean = false, val decision: String? = null, val businessCard: FounderBusinessCard? = null)
