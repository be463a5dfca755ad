/*
 * Joins a slide's section, title and body on separate lines; missing fields become empty strings.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONObject

internal object SlideText : (JSONObject) -> CharSequence {
    override operator fun invoke(slide: JSONObject) = "${slide.optString("section")}\n${slide.optString("title")}\n${slide.optString("body")}"
}
