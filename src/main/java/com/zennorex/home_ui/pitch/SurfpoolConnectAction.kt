/*
 * Callback taking an address: it reports the connection to surfpoolSelection, then stores that
 * address in state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SurfpoolConnectAction(
    private val surfpoolSelection: SurfpoolSelection,
    private val surfpoolAddress: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(address: String) {
        surfpoolSelection.connected(address)
        surfpoolAddress.value = address
    }
}
