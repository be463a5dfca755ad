package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ConnectSurfpool(
    private val surfpoolSelection: SurfpoolSelection,
    private val surfpoolAddress: MutableState<String?>,
    private val surfpoolActive: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        surfpoolSelection.connected(it)
        // The address is set before the active flag, so anything reacting to activation already
        // sees it.
        surfpoolAddress.value = it
        surfpoolActive.value = true
    }
}
