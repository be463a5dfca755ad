/*
 * Passes through the imported store's deck list unchanged.
 */
package com.zennorex.home_ui.pitch

fun loadImportedDecksForRemoval(store: ImportedPitchStore): List<DemoPitchDeck> = store.load()
