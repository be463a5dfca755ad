package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Same effect as ShowDecksFromHardware: page becomes DECKS.
 */
internal class ShowDecksFromBeam(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setPage(page, "DECKS")
    }
}
