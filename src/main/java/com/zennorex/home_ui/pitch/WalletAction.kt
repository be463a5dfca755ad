/*
 * Records the open deck's id as the wallet pitch id, clears the open id and then switches the page
 * to WALLET.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class WalletAction(
    private val openDeck: DemoPitchDeck,
    private val walletPitchIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setWalletPitchId(walletPitchIdState, openDeck.id)
        setOpenId(openIdState, null)
        setPage(pageState, "WALLET")
    }
}
