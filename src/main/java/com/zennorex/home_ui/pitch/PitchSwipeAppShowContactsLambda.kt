/*
 * Switches the shared page state to the "CONTACTS" page.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppShowContactsLambda(
    private val page: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        page.value = "CONTACTS"
    }
}
