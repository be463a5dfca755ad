/*
 * Stores edited note text, keeping only its first 2000 characters; any longer input is cut off.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class NoteTextChangeHandler(
    private val noteText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        noteText.value = text.take(2000)
    }
}
