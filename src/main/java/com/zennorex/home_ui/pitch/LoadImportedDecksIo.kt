/*
 * withContext block returning importedStore.load(), which ImportDeckAndBeam runs on
 * Dispatchers.IO.
 */
package com.zennorex.home_ui.pitch

import kotlinx.coroutines.CoroutineScope

internal class LoadImportedDecksIo(
    private val importedStore: ImportedPitchStore,
) : suspend (CoroutineScope) -> List<DemoPitchDeck> {
    override suspend fun invoke(scope: CoroutineScope): List<DemoPitchDeck> = importedStore.load()
}
