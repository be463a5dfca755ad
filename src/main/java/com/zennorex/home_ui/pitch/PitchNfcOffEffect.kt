package com.zennorex.home_ui.pitch

import androidx.compose.runtime.DisposableEffectResult

// Turns NFC off when the effect leaves the composition.
internal class PitchNfcOffEffect(
    private val nfc: PitchNfcController,
) : DisposableEffectResult {
    /**
     * Sets OFF whatever mode was last active, so leaving never keeps NFC on.
     */
    override fun dispose() {
        nfc.setMode(PitchNfcController.Mode.OFF)
    }
}
