/*
 * Records the deck passed in as the share target, replacing any earlier one, so UI reading
 * shareDeckTarget can act on it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppShareDeckLambda(
    private val shareDeckTarget: MutableState<DemoPitchDeck?>
) : (DemoPitchDeck) -> Unit {
    override fun invoke(item: DemoPitchDeck) {
        shareDeckTarget.value = item
    }
}
