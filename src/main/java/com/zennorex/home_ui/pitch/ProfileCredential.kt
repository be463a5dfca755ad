/*
 * Pairs a profile ID with the bearer token sent when registering.
 */
package com.zennorex.home_ui.pitch

data class ProfileCredential(val id: String, val token: String)
