/*
 * Coroutine block that reloads the imported decks on Dispatchers.IO and only then calls
 * pitchSwipeAppGoMyPitch with the open-id and page state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenMyPitchAfterImport(
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Assigning the list before navigating means the page switch happens after the refreshed
        // decks are stored.
        importedDecks.value = withContext(Dispatchers.IO, LoadImportedDecksForMyPitch(importedStore))
        pitchSwipeAppGoMyPitch(importedOpenId, openId, page)
    }
}
