/*
 * Passes CONTACTS to setPage, then increments inboxRefresh, so anything keyed on that counter sees
 * a new value.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ShowContactsAndRefresh(
    private val page: MutableState<String>,
    private val inboxRefresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setPage(page, "CONTACTS")
        setInboxRefresh(inboxRefresh, inboxRefresh.value + 1)
    }
}
