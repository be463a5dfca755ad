/*
 * Cuts topic text to 500 characters and stores that cut value, so state and preferences hold the
 * same text.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class TopicsChangeHandler(
    private val preferences: EventPreferences,
    private val topics: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        topics.value = text.take(500)
        preferences.topics = topics.value
    }
}
