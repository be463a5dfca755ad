/*
 * Draws the discovery navigation bar for the my-pitch screen with MY PITCH marked active. Each tab
 * gets its own action object built over the shared Compose states, so tapping a tab only writes to
 * those states.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PitchSwipeAppMyPitchContent(
    private val pageState: MutableState<String>,
    private val importedOpenIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val myPitches: MyPitchStore,
    private val selectedIdState: MutableState<String>,
    private val beamActiveState: MutableState<Boolean>
) {
    @Composable
    fun invoke() {
        // The beam action is built again on every recomposition. The decks, contacts and my-pitch
        // actions are kept by remember.
        DiscoveryNavigation(
            active = "MY PITCH",
            onBeam = PitchSwipeAppBeamAction(
                myPitches = myPitches,
                selectedIdState = selectedIdState,
                pageState = pageState,
                beamActiveState = beamActiveState
            ),
            onDecks = remember(pageState) { PitchSwipeAppDecksAction(pageState) },
            onContacts = remember(pageState) { PitchSwipeAppContactsAction(pageState) },
            onMyPitch = remember(importedOpenIdState, openIdState, pageState) {
                // Keyed on all three states, so a new action is made only when one of those state
                // objects is replaced, not when their values change.
                PitchSwipeAppMyPitchAction(importedOpenIdState, openIdState, pageState)
            }
        )
    }
}
