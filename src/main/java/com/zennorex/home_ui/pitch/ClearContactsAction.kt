/*
 * Callback that flags a contacts clear while switching the linked-decks option off.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ClearContactsAction(
    private val alsoClearLinkedDecks: MutableState<Boolean>,
    private val clearContacts: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reset to off on every request.
        alsoClearLinkedDecks.value = false
        clearContacts.value = true
    }
}
