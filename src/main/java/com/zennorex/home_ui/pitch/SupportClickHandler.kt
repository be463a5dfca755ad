/*
 * Handles a support tap by checking its guards, starting a payment session, optionally saving the
 * entered amount, then calling the gateway in a coroutine and recording the outcome. It shares
 * busy, session and message state with the UI, and busy blocks re-entry until the coroutine ends.
 */
package com.zennorex.home_ui.pitch

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SupportClickHandler(
    private val total: Long?,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val recipient: MutableState<String?>,
    private val session: MutableState<SupportPaymentSession>,
    private val rememberAmount: MutableState<Boolean>,
    private val amount: MutableState<String>,
    private val message: MutableState<String?>,
    private val gateway: SolanaDevnetGateway,
    private val deck: DemoPitchDeck,
) : () -> Unit {

    override fun invoke() {
        if (busy.value) return
        val approvedRecipient = recipient.value ?: return
        // Session state is assigned only after every guard passes, so returning here or on a null
        // total leaves it untouched.
        val nextSession = session.value.begin() ?: return
        val lamports = total ?: return
        session.value = nextSession
        if (rememberAmount.value) prefs.edit().putString("default_sol", amount.value).apply()
        busy.value = true
        message.value = null
        scope.launch {
            try {
                val result = gateway.support(deck.id, approvedRecipient, lamports)
                // finish works on the session value current when the call returns, not the one set
                // before launch.
                session.value = session.value.finish(result)
                message.value = when (result) {
                    is SolanaSupportResult.Confirmed -> null
                    is SolanaSupportResult.Pending -> "Signed; checking the transaction outcome. Your support is not counted yet."
                    is SolanaSupportResult.Failed -> result.message
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled. The session stays
                // unfinished, while finally still clears busy.
                throw e
            } catch (e: Exception) {
                session.value = session.value.finish(SolanaSupportResult.Failed(e.message ?: "Payment could not be completed."))
                message.value = e.message ?: "Payment could not be completed."
            } finally {
                busy.value = false
            }
        }
    }
}
