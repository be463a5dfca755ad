/*
 * Resets both share targets, deck and contact, to null; being a private top-level class, it is
 * visible only inside this file.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class ShareTargetsResetAction(
    private val shareDeckTargetState: MutableState<DemoPitchDeck?>,
    private val shareContactTargetState: MutableState<PitchContact?>
) : () -> Unit {
    override fun invoke() {
        setShareDeckTarget(shareDeckTargetState, null)
        setShareContactTarget(shareContactTargetState, null)
    }
}
