/*
 * Stores the own deck's id in the nullable donation state when invoked; it changes no other state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class MyPitchDonationAction(
    private val ownDeck: DemoPitchDeck,
    private val donationIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        donationIdState.value = ownDeck.id
    }
}
