/*
 * Appends a blank page to the pages state, then selects it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class AddPageAction(
    private val pagesState: MutableState<List<JSONObject>>,
    private val pageState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The label uses the size before appending, so with 2 pages the new one is "Page 3".
        setPages(pagesState, getPages(pagesState) + JSONObject()
            .put("section", "Page ${getPages(pagesState).size + 1}").put("title", "").put("body", ""))
        setPage(pageState, getPages(pagesState).lastIndex)
    }
}
