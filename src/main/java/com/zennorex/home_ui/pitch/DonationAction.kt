/*
 * Stores the open deck's id as the donation id; the page and the open deck stay unchanged.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class DonationAction(
    private val openDeck: DemoPitchDeck,
    private val donationIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setDonationId(donationIdState, openDeck.id)
    }
}
