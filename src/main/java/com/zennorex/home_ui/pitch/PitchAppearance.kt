/*
 * Holds the chosen pitch theme as Compose state and persists it in private shared preferences, so
 * composables that read theme recompose when load or select changes it.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object PitchAppearance {
    /**
     * Stays Cyberpunk until load runs, and only load and select can change it.
     */
    var theme by mutableStateOf(PitchTheme.Cyberpunk)
        private set

    fun load(context: Context) {
        theme = PitchTheme.fromId(context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, null))
    }

    fun select(context: Context, value: PitchTheme) {
        // The apply call writes the preference in the background, while the state below updates at
        // once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, value.id).apply()
        theme = value
    }

    private const val NAME = "pitchswipe_appearance"
    private const val KEY = "theme"
}
