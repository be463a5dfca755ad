/*
 * Starts an AI review of the saved pitch on click and runs the client call on the IO dispatcher
 * within the given scope. Shared states link it to the UI: busy, error and review are reset first
 * and later filled from the result. The generation value captured at launch decides whether that
 * result may still be applied.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

private class ReviewClickAction(
    private val client: AIReviewClient?,
    private val hash: String?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val review: MutableState<JSONObject?>,
    private val generation: MutableState<Int>,
    private val provider: MutableState<String>,
    private val model: MutableState<String>,
    private val key: MutableState<String>,
    private val goals: MutableState<String>,
    private val interests: Set<String>,
    private val context: Context,
    private val deck: DemoPitchDeck,
    private val active: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Without a client or a pitch hash, nothing starts and no state changes.
        val selectedClient = client ?: return
        val selectedHash = hash ?: return
        busy.value = true
        error.value = null
        review.value = null
        // Inputs are read before launching, so edits made during the request do not change what is
        // sent; generation is kept for the later comparison.
        val requestGeneration = generation.value
        val selectedProvider = provider.value
        val selectedModel = model.value
        val suppliedKey = key.value
        val selectedGoals = goals.value
        scope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    selectedClient.review(
                        selectedHash,
                        selectedProvider,
                        selectedModel,
                        suppliedKey,
                        interests,
                        selectedGoals,
                    )
                }
            }
            // Results of a superseded request or a changed pitch are ignored
            result.onSuccess { json ->
                if (active.value && generation.value == requestGeneration && selectedClient.current()) {
                    // The saved link is read again, so a review is shown only if the stored hash
                    // still matches the one that was reviewed.
                    val pitch = HostedPitchConfig.savedLink(context, deck.id)
                    if (pitch?.sha256 == selectedHash) review.value = json
                }
            }
            result.onFailure {
                if (active.value && generation.value == requestGeneration && selectedClient.current()) {
                    // Error text is capped at 500 characters, with a fixed message when the
                    // exception has none.
                    error.value = it.message?.take(500)
                        ?: "AI review failed. Try again later."
                }
            }
            // Only the request that is still current resets busy, and it empties the supplied key
            // after use.
            if (active.value && generation.value == requestGeneration) {
                busy.value = false
                key.value = ""
            }
        }
    }
}
