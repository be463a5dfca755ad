/*
 * Wraps pitchSwipeAppGoBeam as a no-argument function object, so it can be handed to anything
 * expecting a () -> Unit callback.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenBeamAction(
    private val myPitches: MyPitchStore,
    private val selectedId: MutableState<String>,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoBeam(myPitches, selectedId, page, beamActive)
    }
}
