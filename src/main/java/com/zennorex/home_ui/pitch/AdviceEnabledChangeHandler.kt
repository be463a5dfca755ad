/*
 * Writes each toggle of the advice switch to Compose state, which drives recomposition, and to
 * EventPreferences, which keeps it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class AdviceEnabledChangeHandler(
    private val preferences: EventPreferences,
    private val adviceEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        adviceEnabled.value = selected
        preferences.adviceEnabled = selected
    }
}
