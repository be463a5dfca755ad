/*
 * Builds a callback that, when run, passes RECEIVE to the given mode handler.
 */
package com.zennorex.home_ui.pitch

private fun ReceiveModeAction(onModeChange: (PitchNfcController.Mode) -> Unit): () -> Unit =
    { onModeChange(PitchNfcController.Mode.RECEIVE) }
