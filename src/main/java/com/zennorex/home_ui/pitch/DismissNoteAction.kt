/*
 * Closes the note editor by nulling noteFor, as SaveNoteAction does after saving.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class DismissNoteAction(
    private val noteFor: MutableState<DemoPitchDeck?>,
) : () -> Unit {
    override fun invoke() {
        noteFor.value = null
    }
}
