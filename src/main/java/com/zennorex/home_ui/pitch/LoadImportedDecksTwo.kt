package com.zennorex.home_ui.pitch

import kotlinx.coroutines.CoroutineScope

// Suspend block that loads the imported decks; the caller picks the dispatcher.
internal class LoadImportedDecksTwo(
    private val importedStore: ImportedPitchStore,
) {
    /**
     * Nothing is cached here, so each call loads from the store again.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<DemoPitchDeck> {
        return importedStore.load()
    }
}
