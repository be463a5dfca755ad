/*
 * Each call returns a new transfer-mode state, starting in the controller's SEND mode.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TransferModeState : () -> MutableState<PitchNfcController.Mode> {
    override fun invoke(): MutableState<PitchNfcController.Mode> = mutableStateOf(PitchNfcController.Mode.SEND)
}
