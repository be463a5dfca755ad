/*
 * Returns the warning string at an index of the warnings array unchanged.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONArray

internal class WarningText(
    private val warnings: JSONArray,
) : (Int) -> CharSequence {
    override operator fun invoke(index: Int) = warnings.getString(index)
}
