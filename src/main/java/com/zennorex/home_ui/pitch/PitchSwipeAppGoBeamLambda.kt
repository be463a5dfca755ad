/*
 * Wraps pitchSwipeAppGoBeam as a no-argument callback, holding the pitch store and the selection,
 * page and beam states it needs.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppGoBeamLambda(
    private val myPitches: MyPitchStore,
    private val selectedId: MutableState<String>,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoBeam(myPitches, selectedId, page, beamActive)
    }
}
