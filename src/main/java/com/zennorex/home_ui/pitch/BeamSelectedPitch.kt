/*
 * Binds the pitch store and three state holders so pitchSwipeAppGoBeam can be passed as a
 * no-argument callback.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class BeamSelectedPitch(
    private val myPitches: MyPitchStore,
    private val selectedId: MutableState<String>,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoBeam(myPitches, selectedId, page, beamActive)
    }
}
