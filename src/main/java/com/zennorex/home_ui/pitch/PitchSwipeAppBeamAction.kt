/*
 * Wraps pitchSwipeAppGoBeam as a no-argument callable. Each invocation passes the same pitch store
 * and the selected-id, page and beam-active states, and it adds no logic of its own.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppBeamAction(
    private val myPitches: MyPitchStore,
    private val selectedIdState: MutableState<String>,
    private val pageState: MutableState<String>,
    private val beamActiveState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoBeam(myPitches, selectedIdState, pageState, beamActiveState)
    }
}
