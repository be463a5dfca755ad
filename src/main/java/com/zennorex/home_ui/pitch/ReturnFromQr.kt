/*
 * Callback that restores the page saved in qrReturnPage, so a stored DECKS becomes current.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class ReturnFromQr(
    private val qrReturnPage: MutableState<String>,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = qrReturnPage.value
    }
}
