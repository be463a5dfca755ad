package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Same effect as ShowContactsFromHardware: page becomes CONTACTS.
 */
internal class ShowContactsFromBeam(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setPage(page, "CONTACTS")
    }
}
