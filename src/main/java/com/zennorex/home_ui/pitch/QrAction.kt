/*
 * Opens the QR flow through pitchSwipeAppGoQr, naming the open deck as the preferred pitch.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class QrAction(
    private val openDeck: DemoPitchDeck,
    private val myPitches: MyPitchStore,
    private val qrPitchIdState: MutableState<String?>,
    private val qrReturnPageState: MutableState<String>,
    private val openIdState: MutableState<String?>,
    private val supportIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // returnPage is fixed to MY_PITCH for every call from this action, and the helper also
        // gets openIdState and supportIdState along with the QR pitch-id and return-page states.
        pitchSwipeAppGoQr(
            myPitches = myPitches,
            qrPitchIdState = qrPitchIdState,
            qrReturnPageState = qrReturnPageState,
            openIdState = openIdState,
            supportIdState = supportIdState,
            pageState = pageState,
            preferredPitchId = openDeck.id,
            returnPage = "MY_PITCH"
        )
    }
}
