/*
 * Passes each card-emulation command APDU to the shared exchange for its response, and reports
 * link deactivation to that same exchange.
 */
package com.zennorex.home_ui.pitch

import android.nfc.cardemulation.HostApduService
import android.os.Bundle

internal class PitchHostApduService : HostApduService() {
    /**
     * A null command is passed on as an empty array.
     */
    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray =
        PitchNfcBroadcast.exchange.respond(commandApdu ?: ByteArray(0))

    override fun onDeactivated(reason: Int) {
        PitchNfcBroadcast.exchange.deactivate()
    }
}
