/*
 * Wraps pitchSwipeAppGoMyPitch as a callable and passes it the imported-open id, open id and page
 * states by name, so the function decides what changes.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchSwipeAppMyPitchAction(
    private val importedOpenIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pitchSwipeAppGoMyPitch(
            importedOpenIdState = importedOpenIdState,
            openIdState = openIdState,
            pageState = pageState
        )
    }
}
