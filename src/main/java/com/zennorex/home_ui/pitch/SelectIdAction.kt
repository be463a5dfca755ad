/*
 * Writes the chosen id into selectedId state each time it is invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SelectIdAction(
    private val selectedId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        selectedId.value = selected
    }
}
