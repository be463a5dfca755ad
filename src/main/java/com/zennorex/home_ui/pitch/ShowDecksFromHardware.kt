/*
 * No-argument callback that passes DECKS to setPage when invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ShowDecksFromHardware(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setPage(page, "DECKS")
    }
}
