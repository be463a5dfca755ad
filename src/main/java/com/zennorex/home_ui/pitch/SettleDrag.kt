/*
 * Ends a drag by reading the accumulated distance and clearing it, then calls pass or support once
 * the distance reaches the threshold in either direction.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SettleDrag(
    private val threshold: Float,
    private val drag: MutableState<Float>,
    private val pass: State<() -> Unit>,
    private val support: State<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        val completedDrag = drag.value
        drag.value = 0f
        when {
            // With threshold 100, -120 calls pass, 150 calls support and 40 calls neither.
            completedDrag <= -threshold -> pass.value.invoke()
            completedDrag >= threshold -> support.value.invoke()
            else -> Unit
        }
    }
}
