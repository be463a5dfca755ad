/*
 * Callable that sets the shared showWallet Compose flag to false; repeat calls change nothing.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class HideWallet(
    private val showWallet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWallet.value = false
    }
}
