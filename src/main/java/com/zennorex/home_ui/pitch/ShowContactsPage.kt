package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Only the page changes; the selected and open ids are kept.
 */
internal class ShowContactsPage(
    private val page: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        page.value = "CONTACTS"
    }
}
