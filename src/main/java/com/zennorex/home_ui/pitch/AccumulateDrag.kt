/*
 * Sums drag deltas into shared state, consuming each pointer change first so other gesture
 * handlers skip it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class AccumulateDrag(
    private val drag: MutableState<Float>,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Float) {
        change.consume()
        drag.value = drag.value + amount
    }
}
