/*
 * Returns the same prebuilt WebView for any context and ignores the one passed in.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.webkit.WebView

internal class PitchWebViewFactory(private val web: WebView) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return web
    }
}
