/*
 * Wraps pitchSwipeAppGoBeam as a no-argument callback, holding the store and the three state
 * holders it forwards.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class GoBeamAction(
    private val myPitches: MyPitchStore,
    private val selectedId: MutableState<String>,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoBeam(myPitches, selectedId, page, beamActive)
    }
}
