/*
 * Leaves the wallet view for the surfpool view by clearing showWallet and then setting
 * showSurfpool.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

class PitchSwipeAppHideWalletLambda(
    private val showWallet: MutableState<Boolean>,
    private val showSurfpool: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showWallet.value = false
        showSurfpool.value = true
    }
}
