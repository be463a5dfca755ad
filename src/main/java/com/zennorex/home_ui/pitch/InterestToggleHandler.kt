/*
 * Adds or removes one interest label as its toggle flips, then saves the interest set and the
 * matches-only flag together.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class InterestToggleHandler(
    private val label: String,
    private val preferences: EventPreferences,
    private val interests: MutableState<Set<String>>,
    private val matchesOnly: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        // Set semantics make adding a present label or removing an absent one a no-op.
        interests.value = if (selected) interests.value + label else interests.value - label
        // An empty set forces matchesOnly off before saving.
        if (interests.value.isEmpty()) matchesOnly.value = false
        preferences.saveInterests(interests.value, matchesOnly.value)
    }
}
