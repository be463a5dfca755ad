/*
 * Compose cleanup for the barcode camera: clears the shared active flag so that the callbacks
 * checking it stop acting, detaches the lifecycle observer, and pauses the scanner view.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.DisposableEffectResult

internal class QrCameraDisposableEffect(
    private val active: kotlin.jvm.internal.Ref.BooleanRef,
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
    private val view: com.journeyapps.barcodescanner.DecoratedBarcodeView,
) : DisposableEffectResult {
    override fun dispose() {
        active.element = false
        lifecycle.removeObserver(observer)
        view.pause()
    }
}
