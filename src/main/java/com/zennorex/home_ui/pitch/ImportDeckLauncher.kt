/*
 * Callback that, given a deck id, starts ImportDeckAndBeam in the held scope and returns at once,
 * so the reload and navigation finish later inside that coroutine.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ImportDeckLauncher(
    private val scope: CoroutineScope,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val selectedId: MutableState<String>,
    private val transferMode: MutableState<PitchNfcController.Mode>,
    private val myPitches: MyPitchStore,
    private val page: MutableState<String>,
    private val beamActive: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // launch returns without waiting, and each call starts a separate coroutine carrying its
        // own id.
        scope.launch(
            block = ImportDeckAndBeam(
                id,
                importedStore,
                importedDecks,
                selectedId,
                transferMode,
                myPitches,
                page,
                beamActive,
            )
        )
    }

}
