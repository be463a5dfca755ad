package com.zennorex.home_ui.pitch

import org.json.JSONObject

internal object SlideText : (JSONObject) -> CharSequence {
    /**
     * Missing fields become empty lines, so every slide spans three lines.
     */
    override operator fun invoke(it: JSONObject) = "${it.optString("section")}\n${it.optString("title")}\n${it.optString("body")}"
}
