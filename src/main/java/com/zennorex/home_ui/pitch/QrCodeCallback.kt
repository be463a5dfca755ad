/*
 * Receives decoded barcodes and forwards each non-null text to the current callback held in State,
 * but only while the shared flag is active and the lifecycle is at least RESUMED.
 */
package com.zennorex.home_ui.pitch

import androidx.lifecycle.Lifecycle

internal class QrCodeCallback(
    private val active: kotlin.jvm.internal.Ref.BooleanRef,
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val view: com.journeyapps.barcodescanner.DecoratedBarcodeView,
    private val latestCode: androidx.compose.runtime.State<(String) -> kotlin.Unit>,
) : com.journeyapps.barcodescanner.BarcodeCallback {
    override fun barcodeResult(result: com.journeyapps.barcodescanner.BarcodeResult?) {
        val text = result?.text ?: return
        // Only hand on codes while the camera is active and the screen is resumed.
        if (active.element && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // Pausing first stops further decodes until something resumes the view.
            view.pause()
            latestCode.value.invoke(text)
        }
    }
}
