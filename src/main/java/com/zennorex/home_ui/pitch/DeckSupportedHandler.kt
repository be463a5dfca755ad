/*
 * Runs after a support attempt: it clears the support id, bumps a refresh counter and shows a long
 * toast whose text depends on previouslySupported.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class DeckSupportedHandler(
    private val context: Context,
    private val deck: DemoPitchDeck,
    private val supportId: MutableState<String?>,
    private val testSupportRefresh: MutableState<Int>,
) : (Boolean) -> Unit {
    override fun invoke(previouslySupported: Boolean) {
        supportId.value = null
        // Each call stores a different number, so readers of this state observe a change.
        testSupportRefresh.value = testSupportRefresh.value + 1
        Toast.makeText(
            context,
            if (previouslySupported) "Previously supported \u2022 TEST MODE" else "${deck.name} supported \u2022 TEST MODE",
            Toast.LENGTH_LONG,
        ).show()
    }
}
