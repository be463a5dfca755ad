/*
 * Binds one pitch to an open callback, so invoking it calls onOpen with that pitch.
 */
package com.zennorex.home_ui.pitch

private class PitchOpenAction(
    private val onOpen: (ReceivedPitch) -> Unit,
    private val pitch: ReceivedPitch,
) : () -> Unit {
    override fun invoke() {
        onOpen(pitch)
    }
}
