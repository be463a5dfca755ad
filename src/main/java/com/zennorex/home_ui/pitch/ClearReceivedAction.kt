/*
 * Flags a clear-received request in Compose state without clearing linked contacts.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ClearReceivedAction(
    private val alsoClearLinkedContacts: MutableState<Boolean>,
    private val clearReceived: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // alsoClearLinkedContacts is reset first, so it is already false when clearReceived turns
        // true.
        alsoClearLinkedContacts.value = false; clearReceived.value =
            true
    }
}
