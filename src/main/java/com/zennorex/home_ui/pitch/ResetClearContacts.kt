/*
 * Callable that sets the shared clearContacts Compose flag back to false; repeat calls change
 * nothing.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ResetClearContacts(
    private val clearContacts: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clearContacts.value = false
    }
}
