/*
 * Marks the open deck as the deck to share by writing it into the share deck target state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ShareDeckAction(
    private val openDeck: DemoPitchDeck,
    private val shareDeckTargetState: MutableState<DemoPitchDeck?>
) : () -> Unit {
    override fun invoke() {
        setShareDeckTarget(shareDeckTargetState, openDeck)
    }
}
