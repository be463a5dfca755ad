/*
 * Callback that switches the shared page state to the decks page.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class GoDecksPage(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "DECKS"
    }
}
