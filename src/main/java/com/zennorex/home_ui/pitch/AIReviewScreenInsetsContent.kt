/*
 * A Compose screen body that collects a provider, model, API key, goals and consent, asks the AI
 * review client to review the pitch deck, and shows the returned JSON. All editable values live in
 * MutableState objects handed in by the caller, so the caller shares this state and keeps it
 * across recompositions. Editing the model, key or goals resets consent, so the user must agree
 * again before sending. A request bumps a shared generation counter, sets busy and runs on the
 * supplied scope. Its result is applied only if the screen is still active and no newer generation
 * has started.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import android.content.Context
import androidx.compose.ui.text.font.FontFamily

private class AIReviewScreenInsetsContent(
    private val deck: DemoPitchDeck, private val headingFont: FontFamily,
    private val bodyFont: FontFamily, private val key: MutableState<String>,
    private val consent: MutableState<Boolean>,
    private val showProviderSettings: MutableState<Boolean>,
    private val model: MutableState<String>, private val review: MutableState<JSONObject?>,
    private val interests: Set<String>,
    private val codeFont: FontFamily, private val goals: MutableState<String>,
    private val client: AIReviewClient?, private val hash: String?,
    private val expanded: MutableState<Boolean>, private val busy: MutableState<Boolean>,
    private val providers: MutableState<List<AIProviderOption>>,
    private val provider: MutableState<String>, private val error: MutableState<String?>,
    private val scope: CoroutineScope, private val generation: MutableState<Int>,
    private val context: Context, private val active: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    @Composable override fun invoke(insets: PaddingValues) {
        // Delegating locals to the shared MutableState objects means every read and write goes
        // through `.value`, so writes inside callbacks trigger recomposition. `providers` and
        // `active` are only read on this screen.
        var key by this.key
        var consent by this.consent
        var showProviderSettings by this.showProviderSettings
        var model by this.model
        var review by this.review
        var goals by this.goals
        var expanded by this.expanded
        var busy by this.busy
        val providers by this.providers
        var provider by this.provider
        var error by this.error
        var generation by this.generation
        val active by this.active
        // The insets are applied before `verticalScroll`, so the scroll area stays inside them.
        // The 20.dp padding comes after it, so that padding scrolls with the content.
        Column(Modifier.fillMaxSize().padding(insets).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(deck.name, color = PitchColors.ink, fontSize = 23.sp, fontFamily = headingFont)
            Text("Review the complete pitch against your interests. You decide what to read, pass or support. AI reviews slide text; it does not watch linked videos.", color = PitchColors.muted, fontSize = 14.sp, fontFamily = bodyFont)
            // Opening the settings clears any pasted key and withdraws consent.
            OutlinedButton(onClick = { key = ""; consent = false; showProviderSettings = true }, modifier = Modifier.fillMaxWidth()) { Text("Provider settings", fontFamily = codeFont) }
            Box {
                // The label falls back to the raw provider id when no loaded option has that id,
                // for example while the list is still empty. The button is disabled in that case
                // and while a request is running.
                OutlinedButton(
                    enabled = !busy && providers.isNotEmpty(),
                    onClick = { expanded = true },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(providers.firstOrNull { it.id == provider }?.name ?: provider) }
                // Picking a provider clears the key, consent and previous review because they
                // belonged to the old provider. The model becomes the option's default.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    providers.forEach { option ->
                        DropdownMenuItem(
                            onClick = {
                                expanded = false
                                provider = option.id
                                model = option.model
                                key = ""
                                consent = false
                                review = null
                            }
                        ) { Text(option.name) }
                    }
                }
            }
            // Changing the model clears both consent and the shown review. Changing the key (next
            // line) clears only consent, so an earlier review stays visible.
            OutlinedTextField(model, { model = it; consent = false; review = null }, Modifier.fillMaxWidth(), label = { Text("Model") }, enabled = !busy, singleLine = true)
            OutlinedTextField(key, { key = it; consent = false }, Modifier.fillMaxWidth(), label = { Text("API key") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), enabled = !busy, singleLine = true)
            // This is null when the current provider id is not in the list, so `configured` counts
            // as false and a typed key is required.
            val selection = providers.firstOrNull { it.id == provider }
            Text(if (selection?.configured == true) "Leave blank to use your saved account key or server configuration." else "Save a provider key in settings, or paste a key for this request only.", color = PitchColors.muted, fontSize = 12.sp, fontFamily = bodyFont)
            // Uses the default ", " separator. An empty set joins to "", which `ifBlank` turns
            // into "Not set".
            Text("INTERESTS // ${interests.joinToString().ifBlank { "Not set" }}", color = PitchColors.accent, fontSize = 12.sp, fontFamily = codeFont)
            OutlinedTextField(goals, { goals = it; consent = false; review = null }, Modifier.fillMaxWidth(), label = { Text("Goals") }, enabled = !busy)
            // Consent can also be ticked directly, but the edit handlers above untick it whenever
            // the request contents change.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Checkbox(consent, { consent = it }, enabled = !busy); Text("Send this complete pitch and these interests to ${selection?.name ?: "the selected provider"}. Their processing policies apply. Provider charges may apply. Private received pitches require the owner's sharing permission.", color = PitchColors.body, fontSize = 13.sp, fontFamily = bodyFont, modifier = Modifier.padding(top = 12.dp)) }
            error?.let { Text(it, color = PitchColors.pink, fontFamily = bodyFont) }
            // The early returns also smart-cast `client` and `hash` to non-null. The new
            // generation is captured as `requestId` so the coroutine can later tell whether it is
            // still the latest request.
            Button(
                onClick = {
                    val reviewClient = client ?: return@Button
                    val requestHash = hash ?: return@Button
                    generation += 1
                    val requestId = generation
                    busy = true
                    error = null
                    review = null
                    scope.launch {
                        // Any exception from the call becomes a failed Result instead of escaping
                        // the coroutine. The state-backed values are read when this block runs.
                        val result = runCatching {
                            // Model, key and goals are trimmed, so stray spaces do not reach the
                            // provider. The interests set is sent unchanged.
                            reviewClient.review(requestHash, provider, model.trim(), key.trim(), interests, goals.trim())
                        }
                        // Drop results of superseded requests or after the screen has left
                        if (!active || generation != requestId) return@launch
                        // `busy` is cleared only here, after the stale-request check. If the
                        // generation was changed elsewhere in the meantime, this result is ignored
                        // and `busy` is left to whoever changed it.
                        busy = false
                        // An exception with a null message still produces a visible error through
                        // the fixed fallback text.
                        result.onSuccess { review = it }
                            .onFailure { error = it.message ?: "Could not create an AI review." }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !busy && consent && client != null && hash != null && model.isNotBlank() && (key.isNotBlank() || selection?.configured == true)
            ) { Text(if (busy) "Reviewing…" else "Request AI review", fontFamily = codeFont) }
            // This explains why the button stays disabled when the pitch has no hash.
            if (hash == null) Text("Receive or publish this pitch before requesting AI review.", color = PitchColors.muted)
            // The review is wrapped in a SelectionContainer so its text can be selected and
            // copied. Changing the provider or model clears `review`, so the names passed here are
            // the ones chosen when that review was requested.
            review?.let { result -> SelectionContainer { ReviewResult(result, codeFont, bodyFont, provider, model) } }
        }
    }
}
