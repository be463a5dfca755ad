package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Suspend block that loads the imported decks; the caller picks the dispatcher.
internal class LoadImportedDecks(
    private val importedStore: ImportedPitchStore,
) {
    /**
     * Any exception from the store's load reaches the caller unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<DemoPitchDeck> {
        return importedStore.load()
    }
}

/** Read the imported decks off the main thread and place them in state. */
internal class LoadImportedDecksIntoState(
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // load runs on the IO dispatcher. The state is set only after it returns; if it throws,
        // the state stays unchanged.
        importedDecks.value = withContext(Dispatchers.IO) { importedStore.load() }
    }
}

/**
 * Returns the store's contents unfiltered.
 */
fun loadImportedDecks(store: ImportedPitchStore): List<DemoPitchDeck> = store.load()
