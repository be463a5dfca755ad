/*
 * Runs the AI provider settings screen. It reads the saved registration credential, builds an
 * AIReviewClient from it, and keeps the form's state as remembered values that it hands to
 * AIProviderSettingsScreenContent. Loads, saves and removals go through the local launch helper.
 * That helper calls the client on the IO dispatcher and applies the result only if the screen is
 * still active and no newer call has started. Changing refresh runs the load again.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.zennorex.home_ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the provider settings form's state, loads the settings (again on each refresh) and
 * removes a saved key once confirmed; AIProviderSettingsScreenContent draws the form.
 */
@Composable
fun AIProviderSettingsScreen(onClose: () -> Unit) {
    val context = LocalContext.current
    // Read when the screen enters composition. With no credential the client stays null and the
    // screen shows only a message.
    val credential = remember { RegistrationStore(context).credentialOrNull() }
    // Rebuilt only when the credential changes.
    val client = remember(credential) { credential?.let { AIReviewClient(context, it) } }
    val scope = rememberCoroutineScope()
    val key = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val removeConfirmation = remember { mutableStateOf(false) }
    val refresh = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val modelsExpanded = remember { mutableStateOf(false) }
    val settings = remember { mutableStateOf<ProviderSettings?>(null) }
    // Starting provider id. A load replaces it when the loaded settings do not list it.
    val provider = remember { mutableStateOf("anthropic") }
    val message = remember { mutableStateOf("") }
    // Counts the calls issued through launch. The latest value marks the only call whose result
    // may be applied.
    val generation = remember { mutableStateOf(0) }
    // Set to false on dispose, so results that arrive after the screen has left do nothing.
    val active = remember { mutableStateOf(true) }
    val heading = FontFamily(Font(R.font.space_grotesk))
    val body = FontFamily(Font(R.font.inter))
    val code = FontFamily(Font(R.font.jetbrains_mono))
    // Clearing key on dispose removes the typed API key from the remembered state when the screen
    // leaves.
    DisposableEffect(Unit) { onDispose { active.value = false; key.value = "" } }
    // A load, a save and a removal each take a new generation; only the latest one applies its result.
    fun launch(failure: String, call: suspend (AIReviewClient) -> ProviderSettings, done: (ProviderSettings) -> Unit) {
        // Without a client nothing is launched and busy keeps its value.
        val api = client ?: return
        // Example: two taps give generations 1 and 2. If call 1 finishes last, its generation
        // check fails, so it neither overwrites settings nor shows its failure message.
        val mine = generation.value + 1
        generation.value = mine
        busy.value = true
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { call(api) } }
                .onSuccess { if (active.value && generation.value == mine) { settings.value = it; done(it) } }
                .onFailure { if (active.value && generation.value == mine) message.value = failure }
            // An outdated call leaves busy alone, because the newer call still owns it.
            if (active.value && generation.value == mine) busy.value = false
        }
    }
    // Runs again when the client changes or refresh is incremented, reloading the settings.
    LaunchedEffect(client, refresh.value) {
        if (client == null) message.value = "Register your account before managing AI providers."
        else launch("Could not load provider settings.", { it.providerSettings() }) {
            // Keeps the chosen provider if the loaded settings still contain it. Otherwise it
            // falls back to the first listed provider, or to an empty id if there is none.
            if (provider.value !in it.providerEntries()) provider.value = it.providers.firstOrNull()?.id.orEmpty()
            // Every load resets the model field to the suggested model for the current provider.
            model.value = it.suggestedModel(provider.value)
        }
    }
    if (removeConfirmation.value) AlertDialog(
        onDismissRequest = { removeConfirmation.value = false },
        title = { Text("Remove saved key?") },
        text = { Text("Reviews and agents then use the server configuration, if any.") },
        confirmButton = {
            TextButton({
                removeConfirmation.value = false
                // Provider and model are read at confirm time. The update sends a blank key for
                // that provider, which removes the saved key but keeps the model.
                val owner = credential ?: return@TextButton
                val removed = provider.value
                val kept = model.value
                launch("Could not remove the key.", { it.updateSettings(owner, mapOf(removed to AISettingsUpdate("", kept))) }) { message.value = "Key removed." }
            }) { Text("Remove") }
        },
        dismissButton = { TextButton({ removeConfirmation.value = false }) { Text("Cancel") } },
    )
    // Applies a dark palette built from PitchColors to the whole screen.
    MaterialTheme(colors = darkColors(primary = PitchColors.accent, background = PitchColors.background, surface = PitchColors.panel, onPrimary = PitchColors.night, onSurface = PitchColors.body)) {
        // The form appears only when both a client and a credential exist. Otherwise the body
        // shows message, which holds the registration hint.
        Scaffold(
            backgroundColor = PitchColors.background,
            topBar = {
                TopAppBar(
                    title = { Text("AI providers", color = PitchColors.body, fontFamily = heading) },
                    navigationIcon = { TextButton(onClose) { Text("Close", color = PitchColors.body) } },
                    backgroundColor = PitchColors.night,
                    elevation = 0.dp,
                )
            },
        ) { padding ->
            if (client == null || credential == null) Text(message.value, Modifier.padding(padding).padding(20.dp), color = PitchColors.pink)
            else AIProviderSettingsScreenContent(
                heading, body, settings.value?.providerEntries()?.get(provider.value), key, model, removeConfirmation, refresh, busy,
                expanded, settings, provider, message, code, modelsExpanded, client, credential, scope, generation, active,
            )(padding)
        }
    }
}
