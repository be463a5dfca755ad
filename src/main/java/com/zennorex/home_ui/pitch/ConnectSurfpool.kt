/*
 * Callable that, given an address, reports it to the selection via connected, then publishes that
 * address and a true active flag as Compose state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ConnectSurfpool(
    private val surfpoolSelection: SurfpoolSelection,
    private val surfpoolAddress: MutableState<String?>,
    private val surfpoolActive: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(address: String) {
        surfpoolSelection.connected(address)
        surfpoolAddress.value = address
        surfpoolActive.value = true
    }
}
