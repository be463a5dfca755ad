/*
 * Adapts pitchSwipeAppGoQr into a no-argument callback that passes the held states, the selected
 * pitch id and the tag BEAM.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class OpenBeamQrAction(
    private val selectedId: MutableState<String>,
    private val myPitches: MyPitchStore,
    private val qrPitchId: MutableState<String?>,
    private val qrReturnPage: MutableState<String>,
    private val openId: MutableState<String?>,
    private val supportId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    /**
     * selectedId is read on each invocation, not at construction, so each call uses whichever
     * pitch is selected at that moment.
     */
    override fun invoke() {
        pitchSwipeAppGoQr(
            myPitches,
            qrPitchId,
            qrReturnPage,
            openId,
            supportId,
            page,
            selectedId.value,
            "BEAM",
        )
    }
}
