/*
 * Closes the explanation by setting the shared state to null; OpenPitchAction also clears it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class DismissExplanationAction(
    private val explanationFor: MutableState<DemoPitchDeck?>,
) : () -> Unit {
    override fun invoke() {
        explanationFor.value = null
    }
}
