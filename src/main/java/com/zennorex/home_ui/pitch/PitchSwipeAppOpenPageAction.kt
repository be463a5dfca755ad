/*
 * Sends the page state to MY_PITCH when an own deck exists and to DECKS when ownDeck is null.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppOpenPageAction(
    private val ownDeck: DemoPitchDeck?,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pageState.value = if (ownDeck != null) "MY_PITCH" else "DECKS"
    }
}
