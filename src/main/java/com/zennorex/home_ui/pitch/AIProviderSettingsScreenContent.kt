/*
 * Renders a settings form where the user picks an AI provider, enters an API key and a model, and
 * saves them to the server through the review client. The class owns none of the screen state:
 * every changing value is a MutableState passed in by the caller, and the dropdowns, fields and
 * buttons read and write these holders. Save launches a coroutine on the given scope and calls
 * updateSettings. A generation counter and an active flag gate every write made after that call
 * returns. Refresh and Remove only set holders (the refresh counter and removeConfirmation) that
 * other code acts on.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Unlike the state holders, selected is a plain value fixed at construction, so the provider
 * label, status line and model list reflect whatever was passed in when this object was built.
 */
class AIProviderSettingsScreenContent(
    private val heading: FontFamily,
    private val body: FontFamily,
    private val selected: SavedProvider?,
    private val key: MutableState<String>,
    private val model: MutableState<String>,
    private val removeConfirmation: MutableState<Boolean>,
    private val refresh: MutableState<Int>,
    private val busy: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val settings: MutableState<ProviderSettings?>,
    private val provider: MutableState<String>,
    private val message: MutableState<String>,
    private val code: FontFamily,
    private val modelsExpanded: MutableState<Boolean>,
    private val client: AIReviewClient,
    private val credential: ProfileCredential,
    private val scope: CoroutineScope,
    private val generation: MutableState<Int>,
    private val active: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Your provider. Your key.", color = PitchColors.ink, fontSize = 26.sp, fontFamily = heading)
            Text("Paste your API key below. Reviews and enabled agents use it; your provider bills usage.", color = PitchColors.muted, fontFamily = body)
            // Busy shows this bar and also disables every input and button below, so no second
            // save can start while one is running.
            if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            Box {
                // The provider picker stays disabled while settings is null, because its menu
                // entries come from settings.
                OutlinedButton(
                    onClick = { expanded.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && settings.value != null
                ) {
                    Text(selected?.name.orEmpty())
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    for ((id, entry) in settings.value?.providerEntries().orEmpty()) {
                        DropdownMenuItem(onClick = {
                            settings.value?.let {
                                provider.value = id
                                model.value = it.suggestedModel(id)
                                key.value = ""
                                message.value = ""
                                expanded.value = false
                            }
                        }) {
                            Text(entry.name)
                        }
                    }
                }
            }
            if (selected != null) {
                // Saved is checked first, so a saved key is reported even when the source is
                // "server".
                val status = when {
                    selected.saved -> "KEY SAVED · NOT LIVE-VERIFIED"
                    selected.source == "server" -> "USING SERVER CONFIGURATION"
                    else -> "NO KEY SAVED"
                }
                Text(status, color = PitchColors.accent, fontSize = 11.sp, fontFamily = code)
            }
            OutlinedTextField(
                value = key.value,
                onValueChange = { key.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
                label = { Text(if (selected?.saved == true) "Replace API key" else "API key") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )
            Text(
                "Encrypted for your account on the server. Never shown again or saved in this phone’s preferences.",
                color = PitchColors.muted,
                fontSize = 12.sp,
                fontFamily = body
            )
            Box {
                OutlinedButton(
                    onClick = { modelsExpanded.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value
                ) {
                    Text("Models")
                }
                DropdownMenu(expanded = modelsExpanded.value, onDismissRequest = { modelsExpanded.value = false }) {
                    // The model list is filtered by provider.value, so it shows only entries from
                    // selected's models that match the provider currently chosen.
                    for (item in selected?.models.orEmpty().filter { it.provider == provider.value }) {
                        DropdownMenuItem(onClick = {
                            model.value = item.id
                            modelsExpanded.value = false
                        }) {
                            Text(item.label)
                        }
                    }
                }
            }
            OutlinedTextField(
                value = model.value,
                onValueChange = { model.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
                label = { Text("Model") },
                singleLine = true
            )
            Text(
                "Choose a model your provider account can use. Saving does not make a paid test call.",
                color = PitchColors.muted,
                fontSize = 12.sp,
                fontFamily = body
            )
            // Only an explicit false shows this warning. While settings is still null no warning
            // appears, but Save stays disabled because saveEnabled requires true.
            if (settings.value?.encryption == false) {
                Text("Secure key storage is not configured on the server. Saving is unavailable.", color = PitchColors.pink)
            }
            // Encryption must be exactly true, and both key and model must contain non-whitespace
            // text. A null settings, a blank key or a blank model keeps Save disabled.
            val saveEnabled = !busy.value &&
                settings.value?.encryption == true &&
                key.value.isNotBlank() &&
                model.value.isNotBlank()
            Button(
                onClick = {
                    val saveGeneration = generation.value + 1
                    generation.value = saveGeneration
                    val savedProvider = provider.value
                    val apiKey = key.value
                    val savedModel = model.value
                    scope.launch {
                        // Busy is set inside the coroutine, so the button stays clickable until
                        // the launched block first runs.
                        busy.value = true
                        message.value = ""
                        try {
                            val result = client.updateSettings(
                                credential,
                                settings = mapOf(
                                    savedProvider to AISettingsUpdate(
                                        apiKey = apiKey,
                                        selectedModel = savedModel
                                    )
                                )
                            )
                            // The result is applied only if the screen is still active and no
                            // newer generation has been set. If generation moved from 5 to 6 while
                            // the request was in flight, this response is dropped and the stored
                            // settings and key field are left unchanged.
                            if (active.value && generation.value == saveGeneration) {
                                settings.value = result
                                key.value = ""
                                message.value = "Provider settings saved."
                            }
                        } catch (_: Exception) {
                            // Every Exception maps to one generic message, and only for the
                            // current generation on an active screen.
                            if (active.value && generation.value == saveGeneration) message.value = "Could not save provider settings."
                        } finally {
                            // A stale or inactive save leaves busy untouched, so clearing it is
                            // left to whichever operation set the newer generation.
                            if (active.value && generation.value == saveGeneration) busy.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = saveEnabled
            ) { Text("Save", fontFamily = code) }
            if (selected?.saved == true) {
                // Remove only raises the confirmation flag and performs no deletion here.
                OutlinedButton(onClick = { removeConfirmation.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text("Remove") }
            }
            // Success and failure messages share one line and one color, and the line is hidden
            // when the message is blank.
            if (message.value.isNotBlank()) Text(message.value, color = PitchColors.pink, fontFamily = body)
            // Refresh only increments the counter, and reloading is done by whatever observes it.
            // Like the other controls, it is disabled while busy.
            TextButton(onClick = { refresh.value += 1 }, enabled = !busy.value) { Text("Refresh", fontFamily = code) }
        }
    }
}
