package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class SummaryChange(private val summaryState: MutableState<String>) : (String) -> Unit {
    /**
     * Keeps the first 600 chars; longer pasted text is silently cut.
     */
    override fun invoke(it: String) = setSummary(summaryState, it.take(600))
}
