/*
 * Renders DiscoveryNavigation with MY PITCH as the active tab and wires its four callbacks to the
 * shared page, selection, open-id and beam states passed in by the caller.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun MyPitchDiscoveryContent(
    pageState: MutableState<String>,
    importedOpenIdState: MutableState<String?>,
    openIdState: MutableState<String?>,
    myPitches: MyPitchStore,
    selectedIdState: MutableState<String>,
    beamActiveState: MutableState<Boolean>
) {
    DiscoveryNavigation(
        active = "MY PITCH",
        onBeam = PitchSwipeAppBeamAction(
            myPitches = myPitches,
            selectedIdState = selectedIdState,
            pageState = pageState,
            beamActiveState = beamActiveState
        ),
        onDecks = remember(pageState) { PitchSwipeAppDecksAction(pageState) },
        onContacts = remember(pageState) { { pageState.value = "DOCUMENTS" } },
        onMyPitch = remember(importedOpenIdState, openIdState, pageState) {
            PitchSwipeAppMyPitchAction(importedOpenIdState, openIdState, pageState)
        }
    )
}
