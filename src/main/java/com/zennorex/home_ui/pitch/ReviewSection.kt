/*
 * Turns the review's array at a key into newline-led bullet lines; a missing or non-array key
 * gives an empty string.
 */
package com.zennorex.home_ui.pitch

import org.json.JSONObject

internal class ReviewSection(private val review: JSONObject) : (String) -> CharSequence {
    override operator fun invoke(key: String) = review.optJSONArray(key)?.let { list ->
        "\n" + (0 until list.length()).joinToString("\n", transform = BulletLine(list))
    }.orEmpty()
}
