/*
 * Suspend block returning importedStore.load(), shaped to fit withContext; its CoroutineScope
 * argument goes unused.
 */
package com.zennorex.home_ui.pitch

import kotlinx.coroutines.CoroutineScope

internal class LoadImportedDecksForMyPitch(
    private val importedStore: ImportedPitchStore,
) : suspend (CoroutineScope) -> List<DemoPitchDeck> {
    override suspend fun invoke(scope: CoroutineScope): List<DemoPitchDeck> = importedStore.load()
}
