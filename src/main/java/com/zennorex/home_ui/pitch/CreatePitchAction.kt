/*
 * Records the open deck's id as the imported open id, then switches the page to CREATE_PITCH,
 * leaving the open id unchanged.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class CreatePitchAction(
    private val openDeck: DemoPitchDeck,
    private val importedOpenIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setImportedOpenId(importedOpenIdState, openDeck.id)
        setPage(pageState, "CREATE_PITCH")
    }
}
