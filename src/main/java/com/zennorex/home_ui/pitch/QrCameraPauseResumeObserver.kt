/*
 * Keeps the scanner view in step with the lifecycle: it resumes the camera on ON_RESUME and pauses
 * it on ON_PAUSE or ON_STOP, while other events are ignored.
 */
package com.zennorex.home_ui.pitch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class QrCameraPauseResumeObserver(private val view: com.journeyapps.barcodescanner.DecoratedBarcodeView) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) view.resume()
        if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) view.pause()
    }
}
