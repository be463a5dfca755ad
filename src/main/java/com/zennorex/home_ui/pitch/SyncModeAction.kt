/*
 * Builds a callback that, when run, passes SYNC to the given mode handler.
 */
package com.zennorex.home_ui.pitch

private fun SyncModeAction(onModeChange: (PitchNfcController.Mode) -> Unit): () -> Unit =
    { onModeChange(PitchNfcController.Mode.SYNC) }
