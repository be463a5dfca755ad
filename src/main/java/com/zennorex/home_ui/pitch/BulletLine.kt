/*
 * Formats one element of a JSON array as a bulleted line.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONArray

internal class BulletLine(
    private val list: JSONArray,
) : (Int) -> CharSequence {
    override operator fun invoke(index: Int) = "• ${list.getString(index)}"
}
