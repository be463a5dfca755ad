package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Picks a transfer mode from the pitch and activates beaming. Picking the mode that
 * is already current re-applies it on the NFC controller; any mode other than
 * RECEIVE selects the active pitch, if there is one.
 */
internal class TransferModeAction(
    private val nfc: PitchNfcController,
    private val myPitches: MyPitchStore,
    private val transferMode: MutableState<PitchNfcController.Mode>,
    private val selectedId: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : (PitchNfcController.Mode) -> Unit {
    override fun invoke(mode: PitchNfcController.Mode) {
        // This check runs before setTransferMode, so it compares against the previous mode. After
        // the update it would always match.
        if (transferMode.value == mode) {
            nfc.setMode(mode, restart = true)
        }
        setTransferMode(transferMode, mode)
        // With no active pitch, the selection keeps its old value.
        if (mode != PitchNfcController.Mode.RECEIVE) myPitches.activeId?.let { id -> setSelectedId(selectedId, id) }
        // Beaming is switched on for every mode, RECEIVE included.
        setBeamActive(beamActive, true)
    }
}
