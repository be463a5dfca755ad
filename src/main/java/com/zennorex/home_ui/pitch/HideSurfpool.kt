/*
 * Callable that sets the shared showSurfpool Compose flag to false; repeat calls change nothing.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class HideSurfpool(
    private val showSurfpool: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSurfpool.value = false
    }
}
