package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

private class DragEndAction(
    private val scope: PointerInputScope,
    private val drag: MutableState<Float>,
    private val currentSupport: State<() -> Unit>,
    private val currentPass: State<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        // A drag beyond a quarter of the width counts as a swipe: right supports, left passes.
        if (abs(drag.value) > scope.size.width * 0.25f) {
            // For a width of 400, the threshold is 100: 120 supports, -120 passes, 80 does
            // neither.
            val action = if (drag.value > 0f) currentSupport.value else currentPass.value
            action()
        }
        // Resets after every release, so no offset carries into the next drag.
        drag.value = 0f
    }
}
