/*
 * Zeroes the shared drag total and ignores the offset, so each gesture sums from zero.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ResetDragOnPress(
    private val drag: MutableState<Float>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        drag.value = 0f
    }
}
