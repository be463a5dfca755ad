package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read the imported decks off the main thread and place them in state. */
internal class LoadImportedDecks(
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // load runs on the IO dispatcher. The state is set only after it returns; if it throws,
        // the state stays unchanged.
        setImportedDecks(importedDecks, withContext(Dispatchers.IO) { importedStore.load() })
    }
}
