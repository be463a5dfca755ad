/*
 * Pauses the embedded player and the WebView when the lifecycle owner stops, and resumes the
 * WebView when it starts; all other events are ignored.
 */
package com.zennorex.home_ui.pitch

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PitchWebLifecycleObserver(private val web: WebView) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            // The guard skips the pause when the page has not defined pitchPlayer.
            web.evaluateJavascript("if(window.pitchPlayer){pitchPlayer.pauseVideo();}", null)
            web.onPause()
        } else if (event == Lifecycle.Event.ON_START) {
            web.onResume()
        }
    }
}
