/*
 * No-argument callback that starts OpenMyPitchAfterImport in the held scope, returning before the
 * reload and page change finish.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenMyPitchLauncher(
    private val scope: CoroutineScope,
    private val importedStore: ImportedPitchStore,
    private val importedDecks: MutableState<List<DemoPitchDeck>>,
    private val importedOpenId: MutableState<String?>,
    private val openId: MutableState<String?>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Each call launches a new coroutine and nothing here cancels it, so its lifetime follows
        // the held scope.
        scope.launch(
            block = OpenMyPitchAfterImport(
                importedStore,
                importedDecks,
                importedOpenId,
                openId,
                page,
            )
        )
    }
}
