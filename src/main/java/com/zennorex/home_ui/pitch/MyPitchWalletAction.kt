/*
 * Records the own deck's id as the wallet pitch id, then switches the shared page state to WALLET.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class MyPitchWalletAction(
    private val ownDeck: DemoPitchDeck,
    private val walletPitchIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        walletPitchIdState.value = ownDeck.id
        pageState.value = "WALLET"
    }
}
