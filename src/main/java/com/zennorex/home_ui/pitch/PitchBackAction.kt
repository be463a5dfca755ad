/*
 * Back-navigation callback: QR returns to its saved page, WALLET goes to MY_PITCH, otherwise an
 * open deck is closed, else DECKS is shown.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.runtime.MutableState

internal class PitchBackAction(
    private val openDeck: DemoPitchDeck?,
    private val page: MutableState<String>,
    private val qrReturnPage: MutableState<String>,
    private val openId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        when {
            page.value == "QR" -> page.value = qrReturnPage.value
            page.value == "WALLET" -> page.value = "MY_PITCH"
            // openDeck is fixed when this object is built, not read from state.
            openDeck != null -> openId.value = null
            else -> page.value = "DECKS"
        }
    }
}
