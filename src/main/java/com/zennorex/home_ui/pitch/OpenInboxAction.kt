/*
 * Switches the shared page state to the inbox page when invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenInboxAction(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "INBOX"
    }
}
