/*
 * Sets showInterests to false and returns the category to "ALL CHIPS", the same starting value
 * CategoryStateFactory uses.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

private class ResetInterestsAndCategory(
    private val showInterests: MutableState<Boolean>,
    private val category: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showInterests.value = false
        category.value = "ALL CHIPS"
    }
}
