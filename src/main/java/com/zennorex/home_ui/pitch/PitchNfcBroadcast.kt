/*
 * Keeps one exchange instance for the whole process, which the card-emulation service uses across
 * all its calls.
 */
package com.zennorex.home_ui.pitch

internal object PitchNfcBroadcast {
    val exchange = PitchNfcProtocol.Exchange()
}
