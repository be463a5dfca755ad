package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class SupportIdAction(
    private val myPitches: MyPitchStore,
    private val openDeck: DemoPitchDeck,
    private val supportIdState: MutableState<String?>
) : () -> Unit {
    /**
     * Decks the user owns cannot be supported, so this is a no-op for them.
     */
    override fun invoke() {
        if (!myPitches.ownedIds.contains(openDeck.id)) {
            setSupportId(supportIdState, openDeck.id)
        }
    }
}
