/*
 * Sets the shared page state to the index fixed at construction.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class SelectPageAction(
    private val index: Int,
    private val page: MutableState<Int>,
) : () -> Unit {
    override fun invoke() { page.value = index }
}
