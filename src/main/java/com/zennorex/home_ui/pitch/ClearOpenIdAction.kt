/*
 * Closes the open deck by passing null to setOpenId for the shared open-id state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ClearOpenIdAction(
    private val openIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setOpenId(openIdState, null)
    }
}
