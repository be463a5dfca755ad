package com.zennorex.home_ui.pitch

import kotlinx.coroutines.CoroutineScope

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
