package com.zennorex.home_ui.pitch

/**
 * Returns the store's contents unfiltered.
 */
fun loadImportedDecks(store: ImportedPitchStore): List<DemoPitchDeck> = store.load()
