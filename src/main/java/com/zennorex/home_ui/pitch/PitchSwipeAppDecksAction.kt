/*
 * Switches the shared page state to DECKS each time it is invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppDecksAction(
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pageState.value = "DECKS"
    }
}
