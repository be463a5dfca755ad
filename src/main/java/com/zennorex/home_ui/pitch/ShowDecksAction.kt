/*
 * Callback that switches the page state to DECKS when invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ShowDecksAction(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "DECKS"
    }
}
