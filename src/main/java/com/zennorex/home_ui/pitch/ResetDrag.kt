/*
 * Clears the shared drag total to zero, discarding accumulated distance.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ResetDrag(
    private val drag: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        drag.value = 0f
    }
}
