/*
 * Stores the own deck's id in the imported-open state and then sets the shared page state to
 * IMPORT.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppImportAction(
    private val ownDeck: DemoPitchDeck,
    private val importedOpenIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        importedOpenIdState.value = ownDeck.id
        pageState.value = "IMPORT"
    }
}
