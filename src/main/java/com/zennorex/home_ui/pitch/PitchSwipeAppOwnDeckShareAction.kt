/*
 * Sets the own deck as the pending share target, and PitchSwipeAppShareAction later shares and
 * clears it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppOwnDeckShareAction(
    private val ownDeck: DemoPitchDeck,
    private val shareDeckTargetState: MutableState<DemoPitchDeck?>
) : () -> Unit {
    override fun invoke() {
        shareDeckTargetState.value = ownDeck
    }
}
