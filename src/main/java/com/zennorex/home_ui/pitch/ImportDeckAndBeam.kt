/*
 * Coroutine block that reloads the imported decks on Dispatchers.IO, then selects the given deck
 * id, sets the transfer mode to SEND and calls pitchSwipeAppGoBeam with the updated state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportDeckAndBeam(
    private val id: String,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val selectedId: MutableState<String>,
    private val transferMode: MutableState<PitchNfcController.Mode>,
    private val myPitches: MyPitchStore,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is assigned only after the load returns, so the selection and mode change
        // happen once the refreshed decks are in place.
        importedDecks.value = withContext(Dispatchers.IO, LoadImportedDecksIo(importedStore))
        selectedId.value = id
        transferMode.value = PitchNfcController.Mode.SEND
        pitchSwipeAppGoBeam(myPitches, selectedId, page, beamActive)
    }
}
