package com.zennorex.home_ui.pitch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Only onBeam is built fresh on each recomposition. The other callbacks are remembered, keyed on
 * every state they capture, so a new state object produces a new action.
 */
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
        title = "MY PITCH",
        onBeam = beamMyPitchAction(
            myPitches = myPitches,
            selectedIdState = selectedIdState,
            pageState = pageState,
            beamActiveState = beamActiveState
        ),
        onBack = remember(pageState) { backToPageAction(pageState) },
        onDocuments = remember(pageState) { openPageAction(pageState, "DOCUMENTS") },
        onImport = remember(importedOpenIdState, openIdState, pageState) {
            importedOpenIdAction(importedOpenIdState, openIdState, pageState)
        }
    )
}
