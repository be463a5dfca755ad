/*
 * Stores the passed deck in deletePitch state, marking it as the pending deletion.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class DeletePitchAction(
    private val deletePitch: MutableState<DemoPitchDeck?>,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        deletePitch.value = deck
    }
}
