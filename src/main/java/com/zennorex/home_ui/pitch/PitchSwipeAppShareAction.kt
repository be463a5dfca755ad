/*
 * Shares each pending target, a deck, a contact or both, through the share controller, and skips
 * whichever is null.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppShareAction(
    private val shareDeckTargetState: MutableState<DemoPitchDeck?>,
    private val sharing: PitchShareController,
    private val shareContactTargetState: MutableState<PitchContact?>
) : () -> Unit {
    override fun invoke() {
        shareDeckTargetState.value?.let { sharing.share(it) }
        shareContactTargetState.value?.let { sharing.shareContact(it) }
        // Both targets are cleared even when they were null, so invoking again shares nothing
        // until a new target is set.
        shareDeckTargetState.value = null
        shareContactTargetState.value = null
    }
}
