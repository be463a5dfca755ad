/*
 * Moves from the open deck to VIDEO_EDIT, recording the deck's id as the imported open id and
 * clearing the open id before the page changes.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class VideoEditAction(
    private val openDeck: DemoPitchDeck,
    private val importedOpenIdState: MutableState<String?>,
    private val openIdState: MutableState<String?>,
    private val pageState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setImportedOpenId(importedOpenIdState, openDeck.id)
        setOpenId(openIdState, null)
        setPage(pageState, "VIDEO_EDIT")
    }
}
