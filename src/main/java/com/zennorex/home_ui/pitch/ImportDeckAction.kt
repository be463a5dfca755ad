/*
 * Moves from the open deck to the IMPORT page, keeping the deck's id as the imported open id.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ImportDeckAction(
    private val openDeck: DemoPitchDeck,
    private val importedOpenIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setImportedOpenId(importedOpenIdState, openDeck.id)
        // Clearing the open id drops the open-deck selection before the page value changes to
        // IMPORT.
        setOpenId(openIdState, null)
        setPage(pageState, "IMPORT")
    }
}
