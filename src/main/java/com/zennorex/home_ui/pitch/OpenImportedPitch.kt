/*
 * Callback that records the chosen imported pitch id and switches the page to CREATE_PITCH for it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenImportedPitch(
    private val importedOpenId: MutableState<String?>,
    private val page: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        importedOpenId.value = id
        page.value = "CREATE_PITCH"
    }
}
