/*
 * Callback given a deck id: it launches a coroutine in the supplied scope, loads the store on the
 * IO dispatcher, then writes the list, the id and the page.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Reloads the imported decks off the main thread, then opens the given one.
internal class ImportedDeckOpener(
    private val scope: CoroutineScope,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val importedOpenId: MutableState<String?>,
    private val page: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        scope.launch {
            val imported = withContext(Dispatchers.IO) {
                importedStore.load()
            }
            // These writes run only after the load returns, back on the scope's context, so the
            // IMPORT page opens with the fresh list.
            importedDecks.value = imported
            importedOpenId.value = id
            page.value = "IMPORT"
        }
    }
}
