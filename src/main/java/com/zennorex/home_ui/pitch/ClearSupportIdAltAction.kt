/*
 * Callback that resets the support id state to null when invoked.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ClearSupportIdAltAction(
    private val supportId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        supportId.value = null
    }
}
