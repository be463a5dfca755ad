/*
 * Switches the shared page state to the "DECKS" page.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppShowDecksLambda(
    private val page: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        page.value = "DECKS"
    }
}
