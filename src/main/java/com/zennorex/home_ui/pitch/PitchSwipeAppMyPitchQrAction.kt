/*
 * Opens the QR flow for the user's own pitch by calling pitchSwipeAppGoQr with the deck's id as
 * the preferred pitch and MY_PITCH as the page to return to.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppMyPitchQrAction(
    private val ownDeck: DemoPitchDeck,
    private val myPitches: MyPitchStore,
    private val qrPitchIdState: MutableState<String?>,
    private val qrReturnPageState: MutableState<String>,
    private val openIdState: MutableState<String?>,
    private val supportIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The store and the five states pass through unchanged, and only preferredPitchId and
        // returnPage are fixed here.
        pitchSwipeAppGoQr(
            myPitches = myPitches,
            qrPitchIdState = qrPitchIdState,
            qrReturnPageState = qrReturnPageState,
            openIdState = openIdState,
            supportIdState = supportIdState,
            pageState = pageState,
            preferredPitchId = ownDeck.id,
            returnPage = "MY_PITCH"
        )
    }
}
