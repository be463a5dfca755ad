/*
 * Adapts pitchSwipeAppGoQr into a no-argument callback tagged HARDWARE, which uses the store's
 * active pitch id instead of a selected one.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class QrHardwareAction(
    private val myPitches: MyPitchStore,
    private val qrPitchId: MutableState<String?>,
    private val qrReturnPage: MutableState<String>,
    private val openId: MutableState<String?>,
    private val supportId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    /**
     * activeId is read each time the action runs, so it reflects the store's current active pitch.
     */
    override fun invoke() {
        pitchSwipeAppGoQr(
            myPitches,
            qrPitchId,
            qrReturnPage,
            openId,
            supportId,
            page,
            myPitches.activeId,
            "HARDWARE",
        )
    }
}
