/*
 * Holds a deck's SHA-256 hash together with its hosted link URL.
 */
package com.zennorex.home_ui.pitch

data class HostedPitch(val sha256: String, val url: String)
