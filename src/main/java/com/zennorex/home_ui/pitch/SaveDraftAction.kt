/*
 * Saves pending draft bytes as an imported deck on the IO dispatcher and reports progress and
 * errors through shared Compose state. Each call sets busy, clears the old error and launches a
 * coroutine that passes the saved deck's id to onSaved.
 */
package com.zennorex.home_ui.pitch

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveDraftAction(
    private val scope: CoroutineScope,
    private val pending: MutableState<ByteArray?>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val client: AIReviewClient?,
    private val onSaved: (String) -> Unit,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // With no pending bytes, nothing changes.
        val bytes = pending.value ?: return
        busy.value = true
        error.value = null
        scope.launch {
            try {
                // A null client also fails this check, so the save aborts.
                if (client?.current() != true) error("Account changed. Reopen Create Pitch.")
                val saved = withContext(Dispatchers.IO) { ReceivedDeckManager(context).importDraft(bytes) }
                // The account may have changed while the draft was being saved.
                if (client?.current() != true) error("Account changed. Reopen My Pitches.")
                onSaved(saved.id)
            } catch (exception: Exception) { error.value = exception.message ?: "Could not save draft." } finally {
                // Reset whether the save succeeded or threw.
                busy.value = false
            }
        }
    }
}
