/*
 * Camera state listener that does nothing on preview and close events and reports errors through
 * the latest callback held in State, only while the shared active flag is set.
 */
package com.zennorex.home_ui.pitch

internal class QrCameraStateListener(
    private val active: kotlin.jvm.internal.Ref.BooleanRef,
    private val latestError: androidx.compose.runtime.State<() -> kotlin.Unit>,
) : com.journeyapps.barcodescanner.CameraPreview.StateListener {
    override fun previewSized() = Unit
    override fun previewStarted() = Unit
    override fun previewStopped() = Unit
    override fun cameraClosed() = Unit
    override fun cameraError(error: Exception?) {
        if (active.element) latestError.value.invoke()
    }
}
