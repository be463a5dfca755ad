/*
 * Builds a callback that, when run, passes SEND to the given mode handler.
 */
package com.zennorex.home_ui.pitch

private fun SendModeAction(onModeChange: (PitchNfcController.Mode) -> Unit): () -> Unit =
    { onModeChange(PitchNfcController.Mode.SEND) }
