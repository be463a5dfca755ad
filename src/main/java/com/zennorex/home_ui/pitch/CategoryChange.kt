/*
 * Stores an edited category, cutting input beyond 48 characters before it reaches state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class CategoryChange(private val categoryState: MutableState<String>) : (String) -> Unit {
    override fun invoke(category: String) = setCategory(categoryState, category.take(48))
}
