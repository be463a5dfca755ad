/*
 * Two actions write the support id state: one from the open deck, the other from a deck passed in
 * at call time.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SupportIdAction(
    private val myPitches: MyPitchStore,
    private val openDeck: DemoPitchDeck,
    private val supportIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // A deck in ownedIds leaves the support id unchanged; only a deck not owned gets its id
        // written.
        if (!myPitches.ownedIds.contains(openDeck.id)) {
            supportIdState.value = openDeck.id
        }
    }
}

internal class DiscoverSupportAction(
    private val supportId: MutableState<String?>,
) : (DemoPitchDeck) -> Unit {
    /**
     * Unlike SupportIdAction there is no ownership check: any deck passed in sets the support id.
     */
    override fun invoke(deck: DemoPitchDeck) {
        supportId.value = deck.id
    }
}
