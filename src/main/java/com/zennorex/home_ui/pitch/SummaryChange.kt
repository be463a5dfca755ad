/*
 * Stores an edited summary, keeping only its first 600 characters.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SummaryChange(private val summaryState: MutableState<String>) : (String) -> Unit {
    override fun invoke(summary: String) = setSummary(summaryState, summary.take(600))
}
