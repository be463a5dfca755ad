/*
 * Collects a provider, model, API key, optional focus text and consent, then asks a review client
 * to build an AI review of one deck and renders the returned JSON as findings. All inputs live in
 * remembered Compose state. A lifecycle observer counts every stop and dispose as a new generation
 * and clears the key, result and consent. Each coroutine records the generation when it starts and
 * writes its outcome back only if the screen is still in the foreground and the generation has not
 * moved. The provider list loads from an effect keyed on that counter, so the settings screen
 * forces a reload by clearing the list and bumping the counter.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.darkColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zennorex.home_ui.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The interests set is sent as the review's interests, while topics only seeds the editable
 * focus-area field. The close callback is invoked solely from the top bar button.
 */
@Composable
internal fun AIReviewScreen(
    deck: DemoPitchDeck,
    interests: Set<String>,
    topics: String,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // The credential is read once per deck id. It is null when no registration is stored, which
    // leaves the client null, disables the generate button and makes the provider effect show the
    // registration error.
    val credential = remember(deck.id) { RegistrationStore(context).credentialOrNull() }
    // This is the hash of the deck's saved hosted link, if one exists. It stays null otherwise and
    // is passed to the review as its hash, empty when null.
    val savedHash = remember(deck.id) { HostedPitchConfig.savedLink(context, deck.id)?.sha256 }
    // The client is rebuilt only when the credential object changes, and it is null whenever the
    // credential is.
    val client = remember(credential) { credential?.let { AIReviewClient(context, it) } }
    val coroutineScope = rememberCoroutineScope()
    var showingSettings by remember { mutableStateOf(false) }
    var providers by remember { mutableStateOf<List<AIProviderOption>>(emptyList()) }
    // This is the default selection before any list arrives. Its model is filled in once the
    // providers load, and only if a provider with this id is present.
    var selectedProvider by remember { mutableStateOf("anthropic") }
    var selectedModel by remember { mutableStateOf("") }
    var apiKey by remember { mutableStateOf("") }
    // The remember call has no key, so later changes to topics do not overwrite text the user has
    // already edited here.
    var additionalGoals by remember { mutableStateOf(topics) }
    var consent by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var review by remember { mutableStateOf<JSONObject?>(null) }
    var apiExpanded by remember { mutableStateOf(false) }
    val bodyFont = FontFamily(Font(R.font.inter))
    val codeFont = FontFamily(Font(R.font.jetbrains_mono))
    val headingFont = FontFamily(Font(R.font.space_grotesk))
    // These are kept as State holders and read through .value inside callbacks and coroutines. A
    // suspended block therefore sees the current value instead of the one captured when it
    // started.
    val isForeground = remember { mutableStateOf(true) }
    // This is a generation counter bumped on every stop, dispose and settings close. A request
    // started at generation 2 discards its result if the counter reads 3 by the time it finishes.
    val lifecycleChanges = remember { mutableStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The effect is keyed on the lifecycle, so the observer is re-registered if the owner's
    // lifecycle object changes.
    DisposableEffect(lifecycle) {
        // Leaving the foreground invalidates running requests and drops the key and results.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // Returning to the foreground only restores the flag. The cleared key and result
                // stay cleared.
                isForeground.value = true
            } else if (event == Lifecycle.Event.ON_STOP) {
                // Going into the background marks every in-flight request as stale and resets the
                // busy flag directly, because those stale coroutines will no longer clear it
                // themselves.
                isForeground.value = false
                lifecycleChanges.value += 1
                apiKey = ""
                review = null
                consent = false
                busy = false
            }
        }
        lifecycle.addObserver(observer)
        // Leaving composition applies the same invalidation as ON_STOP, so a coroutine still
        // running cannot write into state from this composition afterwards.
        onDispose {
            lifecycle.removeObserver(observer)
            isForeground.value = false
            lifecycleChanges.value += 1
            apiKey = ""
            review = null
        }
    }

    // The effect reruns whenever the client or the generation changes. After an ON_STOP, though,
    // the non-empty list check makes it return at once, so a real reload happens only when the
    // list has been emptied.
    LaunchedEffect(client, lifecycleChanges.value) {
        // Nothing loads while in the background or once providers are present, which avoids repeat
        // network calls on every generation bump.
        if (!isForeground.value || providers.isNotEmpty()) return@LaunchedEffect
        // The generation is captured before suspending, so the checks after the IO call can tell
        // whether a stop or settings visit happened meanwhile.
        val generation = lifecycleChanges.value
        val reviewClient = client
        if (reviewClient == null) {
            error = "Register your account before using AI review."
            return@LaunchedEffect
        }
        busy = true
        // The load runs on the IO dispatcher. Any thrown failure is turned into the onFailure
        // branch rather than escaping the effect.
        runCatching { withContext(Dispatchers.IO) { reviewClient.providers() } }
            .onSuccess {
                // The result is applied only if the screen is foreground, the generation is
                // unchanged and the client reports current() as true.
                if (isForeground.value && lifecycleChanges.value == generation && reviewClient.current()) {
                    providers = it
                    error = null
                    // For example, with the selection "anthropic" and a loaded entry whose id is
                    // "anthropic", the field takes that entry's model. With no match it becomes an
                    // empty string.
                    selectedModel = it.firstOrNull { provider -> provider.id == selectedProvider }?.model.orEmpty()
                }
            }
            .onFailure {
                if (isForeground.value && lifecycleChanges.value == generation)
                    error = "Could not load AI providers. Check your connection and account."
            }
        // When the generation has moved, busy is left alone, since the stop handler already reset
        // it.
        if (isForeground.value && lifecycleChanges.value == generation) busy = false
    }

    // The settings screen replaces this whole UI. Closing it clears providers and bumps the
    // counter, so the effect above fetches the list again.
    if (showingSettings) {
        AIProviderSettingsScreen(
            onClose = {
                showingSettings = false
                providers = emptyList()
                lifecycleChanges.value += 1
            },
        )
        // The early return keeps the review form from composing under the settings screen.
        return
    }

    // Dark Material colours scoped to this screen.
    MaterialTheme(
        colors = darkColors(
            primary = PitchColors.accent,
            background = PitchColors.background,
            surface = PitchColors.panel,
            onPrimary = PitchColors.night,
            onSurface = PitchColors.body,
        ),
    ) {
        // The top bar applies its own status-bar padding, and the body uses the scaffold's inner
        // padding.
        Scaffold(
            backgroundColor = PitchColors.background,
            topBar = {
                Row(Modifier.fillMaxWidth().background(PitchColors.background).statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onClose) {
                        Text("Close", color = PitchColors.body, fontFamily = headingFont)
                    }
                    Spacer(Modifier.weight(1f))
                    Text("AI review", color = PitchColors.muted, fontSize = 12.sp, fontFamily = codeFont, modifier = Modifier.padding(end = 12.dp))
                }
            },
        ) { innerPadding ->
            PitchBackdrop {
                // The column scrolls vertically and adds IME padding, so the key and focus fields
                // stay reachable above the keyboard.
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState())
                        .imePadding()
                        .padding(horizontal = 22.dp, vertical = 18.dp),
                ) {
                Text("AI technical review", fontSize = 26.sp, fontFamily = headingFont, fontWeight = FontWeight.Bold, color = White)
                Text(
                    "Review a declared technical category: security, performance, API design, or integration.",
                    color = PitchColors.body,
                    fontSize = 15.sp,
                    fontFamily = bodyFont,
                    lineHeight = 22.sp,
                )
                // The deck title is shown so the user can confirm which deck will be sent.
                Text("Based on ${deck.name}", color = PitchColors.muted, fontSize = 13.sp, fontFamily = codeFont)
                Spacer(Modifier.height(18.dp))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Provider", color = PitchColors.muted, fontFamily = headingFont)
                    Spacer(Modifier.weight(1f))
                    // This button only flips the flag. The settings screen handles its own
                    // content.
                    TextButton(onClick = { showingSettings = true }) {
                        Text("Providers", color = PitchColors.accent, fontFamily = headingFont)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // The chips scroll horizontally, and choosing one also resets the model to that
                // provider's default and clears any typed key so it is not sent to another
                // provider. The row is empty until providers load.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    providers.forEach { provider ->
                        PitchFilterChip(
                            label = provider.name,
                            selected = provider.id == selectedProvider,
                            onClick = {
                                selectedProvider = provider.id
                                selectedModel = provider.model
                                apiKey = ""
                            },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Model text is capped at 96 characters but otherwise free, so a user may type a
                // model not listed by the provider.
                OutlinedTextField(
                    value = selectedModel,
                    onValueChange = { selectedModel = it.take(96) },
                    label = { Text("Current model") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                // Whitespace is stripped before the 512-character cap, so pasting "ab c\n" stores
                // "abc". The text is masked by the password transformation.
                OutlinedTextField(
                    value = apiKey,
                    onValueChange = { apiKey = it.filterNot(Char::isWhitespace).take(512) },
                    label = { Text("Provider API key") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                    trailingIcon = { PitchIcon(Icons.Default.Check, "Key present", tint = PitchColors.success) },
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    "BYOK keys are stored only in Android Keystore-backed encrypted storage and sent only to the requested Calmdeck service. API responses contain only a fingerprint.",
                    color = PitchColors.muted,
                    fontSize = 12.sp,
                    fontFamily = bodyFont,
                    lineHeight = 18.sp,
                )

                Spacer(Modifier.height(20.dp))
                // Focus text is capped at 640 characters, and an empty value is still sent as
                // additionalGoals.
                OutlinedTextField(
                    value = additionalGoals,
                    onValueChange = { additionalGoals = it.take(640) },
                    label = { Text("Questions or focus areas (optional)") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                )

                Spacer(Modifier.height(18.dp))
                Row(verticalAlignment = Alignment.Top) {
                    // Consent is one of the three conditions that enable the generate button.
                    Checkbox(
                        checked = consent,
                        onCheckedChange = { consent = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = PitchColors.accent,
                            uncheckedColor = PitchColors.muted,
                            checkmarkColor = PitchColors.night,
                        ),
                    )
                    // Tapping the long consent text toggles the same flag as the checkbox.
                    Text(
                        "I consent to sending the finalized structured deck text, timing map, selected review categories, and my additional goals to the selected provider through Calmdeck. I will not upload images or review deck material I am not authorized to share.",
                        color = PitchColors.body,
                        fontSize = 13.sp,
                        fontFamily = bodyFont,
                        lineHeight = 19.sp,
                        modifier = Modifier.clickable { consent = !consent },
                    )
                }

                // An error is shown whenever a message is set. The polite live region lets screen
                // readers announce it when it appears.
                if (!error.isNullOrBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = error.orEmpty(),
                        color = PitchColors.critical,
                        fontSize = 13.sp,
                        lineHeight = 19.sp,
                        fontFamily = bodyFont,
                        modifier = Modifier.fillMaxWidth().background(PitchColors.criticalSoft, RoundedCornerShape(10.dp)).padding(12.dp).semantics { liveRegion = LiveRegionMode.Polite },
                    )
                }

                Spacer(Modifier.height(20.dp))
                // The button needs an idle screen, a non-null client and consent. The click clears
                // the previous error and result, then captures the generation before launching.
                Button(
                    enabled = !busy && client != null && consent,
                    onClick = {
                        error = null
                        review = null
                        val generation = lifecycleChanges.value
                        val reviewClient = client ?: return@Button
                        coroutineScope.launch {
                            // Busy is set inside the coroutine, and the lifecycle handler may
                            // reset it if the screen stops mid-request.
                            busy = true
                            runCatching {
                                withContext(Dispatchers.IO) {
                                    // The call runs on the IO dispatcher, and its JSONObject
                                    // result becomes the review shown below. The deck hash,
                                    // selected provider, model and typed key are passed as they
                                    // stand at launch time.
                                    reviewClient.review(
                                        hash = savedHash.orEmpty(),
                                        provider = selectedProvider,
                                        model = selectedModel,
                                        key = apiKey,
                                        interests = interests,
                                        goals = additionalGoals,
                                    )
                                }
                            }
                                .onSuccess { if (isForeground.value && lifecycleChanges.value == generation) review = it }
                                .onFailure {
                                    if (isForeground.value && lifecycleChanges.value == generation)
                                        error = "The AI review could not be generated. Try another provider or model."
                                }
                            // After a current-generation attempt, whether it succeeded or failed,
                            // the key is wiped so it must be re-entered for the next review.
                            if (isForeground.value && lifecycleChanges.value == generation) {
                                apiKey = ""
                                busy = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    // A spinner appears inside the button only while busy.
                    if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(if (busy) "Generating review…" else "Generate findings", fontFamily = headingFont, fontWeight = FontWeight.Bold)
                }

                // The result panel appears only when a review object is set.
                review?.let { result ->
                    Spacer(Modifier.height(22.dp))
                    PitchPanel {
                        // Missing title fields fall back to fixed labels, and a missing summary
                        // becomes an empty string via optString.
                        Text(result.optString("title", "Technical findings"), style = MaterialTheme.typography.h6, fontFamily = headingFont)
                        Text(result.optString("summary"), color = PitchColors.body, lineHeight = 20.sp, fontFamily = bodyFont)
                        // The warning appears only when the response sets truncated_for_review to
                        // true.
                        if (result.optBoolean("truncated_for_review")) {
                            Spacer(Modifier.height(6.dp))
                            Text("Large deck: findings are based on the first structured chunks and should be checked in context.", color = PitchColors.warning, fontSize = 12.sp, fontFamily = bodyFont)
                        }
                        // A missing findings array shows nothing, while an empty array shows the
                        // explicit no-issue message.
                        result.optJSONArray("findings")?.let { findings ->
                            if (findings.length() == 0) {
                                Spacer(Modifier.height(14.dp))
                                Text("No high-confidence issue was identified in the available slide content.", color = PitchColors.success, fontFamily = bodyFont)
                            } else for (i in 0 until findings.length()) {
                                val finding = findings.getJSONObject(i)
                                Spacer(Modifier.height(14.dp))
                                Text(finding.optString("title", "Finding"), fontWeight = FontWeight.Bold, fontFamily = headingFont)
                                // For example, slide "3", severity "high" and no category render
                                // as "3 · HIGH · technical". Locale.US keeps the uppercasing
                                // independent of the device language.
                                Text("${finding.optString("slide")} · ${finding.optString("severity").uppercase(Locale.US)} · ${finding.optString("category", "technical")}", color = PitchColors.muted, fontSize = 12.sp, fontFamily = bodyFont)
                                Spacer(Modifier.height(4.dp))
                                Text("Evidence: ${finding.optString("evidence")}", color = PitchColors.body, fontFamily = bodyFont)
                                // Only the exact lowercase severity "critical" colours the
                                // recommendation red. Anything else uses the accent colour.
                                Text(finding.optString("recommendation"), color = if (finding.optString("severity") == "critical") PitchColors.critical else PitchColors.accent, fontFamily = bodyFont)
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        // This toggles a raw view of the whole response.
                        TextButton(onClick = { apiExpanded = !apiExpanded }) { Text(if (apiExpanded) "Hide API contract" else "Show API contract", fontFamily = headingFont) }
                        // toString(2) pretty-prints the JSON with a two-space indent.
                        if (apiExpanded) Text(result.toString(2), color = PitchColors.muted, fontSize = 11.sp, fontFamily = codeFont)
                    }
                }
                Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
