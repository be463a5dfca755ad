package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class SupportIdAction(
    private val supportId: MutableState<String?>,
) : (DemoPitchDeck) -> Unit {
    override fun invoke(deck: DemoPitchDeck) {
        // Keeps only the deck id and overwrites any earlier value.
        supportId.value = deck.id
    }
}
