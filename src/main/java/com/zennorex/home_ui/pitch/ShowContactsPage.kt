package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

/**
 * Only the page and the contacts change; the selected and open ids are kept.
 * Wraps the action as a () -> Unit so it can be passed wherever a plain callback is expected.
 */
@Suppress("FunctionName")
internal class ShowContactsPage(
    private val contactsStore: ContactsStore,
    private val contacts: MutableState<List<PitchContact>>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Contacts are reloaded before the page switches, so the new page has fresh data.
        contacts.value = contactsStore.load()
        page.value = "CONTACTS"
    }
}
