/*
 * Saves the note text under the pitch id, then closes the editor by clearing noteFor.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class SaveNoteAction(
    private val preferences: EventPreferences,
    private val pitch: DemoPitchDeck,
    private val noteText: MutableState<String>,
    private val noteFor: MutableState<DemoPitchDeck?>,
) : () -> Unit {
    override fun invoke() {
        preferences.saveNote(pitch.id, noteText.value)
        // If saveNote throws, this line is never reached and noteFor stays set.
        noteFor.value = null
    }
}
