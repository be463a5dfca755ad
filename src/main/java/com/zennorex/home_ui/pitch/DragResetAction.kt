/*
 * Zeroes the shared drag offset, as DragEndAction does after each drag.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class DragResetAction(
    private val drag: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        drag.value = 0f
    }
}
