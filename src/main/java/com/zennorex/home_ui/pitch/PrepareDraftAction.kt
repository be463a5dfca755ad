/*
 * Builds a draft from the title, category, summary and pages states over a base object, then hands
 * it to prepare along with the profile, client, pending and slide index states.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class PrepareDraftAction(
    private val columnScope: ColumnScope,
    private val errorState: MutableState<String?>,
    private val base: JSONObject,
    private val titleState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val summaryState: MutableState<String>,
    private val pagesState: MutableState<List<JSONObject>>,
    private val profile: RegisteredProfile,
    private val client: AIReviewClient,
    private val pendingState: MutableState<ByteArray?>,
    private val slideIndexState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Clears any earlier error first, so a successful run leaves no stale message.
        setError(errorState, null)
        // An exception from building or preparing is caught, and its message, which may be null,
        // becomes the error.
        runCatching { prepare(profile, client, pendingState, slideIndexState, draft(base, titleState,
            categoryState, summaryState, pagesState)) }.onFailure { setError(errorState, it.message) }
    }
}
