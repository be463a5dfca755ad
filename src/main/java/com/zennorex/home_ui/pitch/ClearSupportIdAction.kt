/*
 * Clears the held support id by setting the shared state to null.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ClearSupportIdAction(
    private val supportId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        supportId.value = null
    }
}
