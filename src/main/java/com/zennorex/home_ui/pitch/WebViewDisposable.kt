/*
 * Tears down a WebView when a Compose DisposableEffect leaves: it detaches the lifecycle observer,
 * then stops loading, blanks the page and destroys the view.
 */
package com.zennorex.home_ui.pitch

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class WebViewDisposable(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver, private val web: WebView) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so later lifecycle events cannot reach the destroyed
        // view.
        lifecycle.removeObserver(observer)
        web.stopLoading()
        web.loadUrl("about:blank")
        web.destroy()
    }
}
