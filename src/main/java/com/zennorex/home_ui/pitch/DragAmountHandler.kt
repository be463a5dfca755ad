/*
 * Adds up horizontal drag deltas in shared state, which DragEndAction reads and DragResetAction
 * zeroes.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

private class DragAmountHandler(
    private val drag: MutableState<Float>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Float) {
        // Consuming the change stops other pointer handlers from also acting on this movement.
        change.consume()
        drag.value += amount
    }
}
