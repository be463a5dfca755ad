/*
 * Stores the own deck's id in the imported-open state and switches the shared page state to
 * VIDEO_EDIT when invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppVideoEditAction(
    private val ownDeck: DemoPitchDeck,
    private val importedOpenIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        importedOpenIdState.value = ownDeck.id
        pageState.value = "VIDEO_EDIT"
    }
}
