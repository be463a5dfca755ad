/*
 * Increments the shared slide index by one, without checking bounds.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class NextSlideAction(
    private val slideIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() { slideIndex.value++ }
}
