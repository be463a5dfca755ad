/*
 * Shows the pitch suggestion review and AI settings screen, a panel of agent exchanges, and a
 * polling status badge, all driven by JSON snapshots from PitchAgentClient. The screen and the
 * badge follow the same pattern: a lifecycle observer flips an active flag and bumps a generation
 * counter, and a LaunchedEffect keyed on that counter loads data on the IO dispatcher. A result is
 * applied only if the flag is still set and the counter is unchanged. Settings edits are held in
 * local state until Save sends them with updateSettings and then re-reads settings().
 * AgentDialogueSection renders the exchanges array of the same snapshot that the suggestion list
 * uses.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.darkColors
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zennorex.home_ui.R
import org.json.JSONArray
import org.json.JSONObject
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PitchSuggestionsScreen(
    onClose: () -> Unit,
    onOpen: (DemoPitchDeck) -> Unit,
    startInSettings: Boolean = false,
) {
    val context = LocalContext.current
    // The credential is read once, when this composable first enters composition, and is not read
    // again. The client is keyed on that credential, so with no registration the client stays null
    // and every load or save path stops early.
    val credential = remember { RegistrationStore(context).credentialOrNull() }
    val client = remember(credential) { credential?.let { PitchAgentClient(context, it) } }
    val preferences = remember { EventPreferences(context) }
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Cleared on ON_STOP and on dispose, and set on ON_START. Async results are applied only while
    // it is true, so a load that finishes after the screen stopped leaves no state behind.
    val active = remember { mutableStateOf(true) }
    // Every lifecycle change and every return from provider settings increments this. That
    // restarts the LaunchedEffect below and makes older in-flight loads stale, because they
    // compare against the value they captured.
    val generation = remember { mutableStateOf(0) }
    // The last settings snapshot from the server. Null means nothing is loaded yet or the screen
    // was stopped, and the spinner and suggestion list both test for that.
    val state = remember { mutableStateOf<JSONObject?>(null) }
    val providers = remember { mutableStateOf<List<AIProviderOption>>(emptyList()) }
    val enabled = remember { mutableStateOf(false) }
    val discoverable = remember { mutableStateOf(false) }
    val exchange = remember { mutableStateOf(false) }
    val includeExamples = remember { mutableStateOf(false) }
    // The initial provider choice is kept only until a load succeeds, which overwrites it with
    // config.provider.
    val provider = remember { mutableStateOf("anthropic") }
    // Seeded from local EventPreferences as one comma-separated string; a list of "ai" and
    // "fintech" becomes "ai, fintech". Server values replace it only when the saved config has a
    // positive revision.
    val interests = remember { mutableStateOf(preferences.interests.joinToString(", ")) }
    val goals = remember { mutableStateOf(preferences.topics) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // These FontFamily objects are not remembered, so they are built again on each recomposition
    // of this screen.
    val codeFont = FontFamily(Font(R.font.jetbrains_mono))
    val bodyFont = FontFamily(Font(R.font.inter))
    val headingFont = FontFamily(Font(R.font.space_grotesk))
    // startInSettings only seeds the first mode; after that the back icon and the top bar subtitle
    // follow this state.
    val showSettings = remember { mutableStateOf(startInSettings) }
    var showProviderSettings by remember { mutableStateOf(false) }
    val showAllExchanges = remember { mutableStateOf(false) }

    // While provider settings are open, this early return removes the effects below from
    // composition, so their onDispose clears the snapshot and bumps generation. The close callback
    // sets active again and increments generation so that the settings load runs again when this
    // screen comes back.
    if (showProviderSettings) {
        AIProviderSettingsScreen {
            showProviderSettings = false
            active.value = true
            generation.value += 1
        }
        return
    }

    // Observes start and stop of the host lifecycle. ON_STOP drops the snapshot and the loading
    // flag, so a restarted screen shows the spinner until fresh data arrives, not stale
    // suggestions.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    active.value = true
                    generation.value += 1
                }

                Lifecycle.Event.ON_STOP -> {
                    active.value = false
                    generation.value += 1
                    state.value = null
                    loading.value = false
                }

                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            active.value = false
            generation.value += 1
            state.value = null
        }
    }

    // Runs once per generation value. Settings and the provider list are fetched together on the
    // IO dispatcher, so a failure of either call goes to onFailure and shows the connection error.
    LaunchedEffect(generation.value) {
        if (!active.value) return@LaunchedEffect
        if (client == null) {
            error.value = "Register your account to use Pitch Suggestions."
            return@LaunchedEffect
        }
        // Captured before the suspending fetch. Generation may change while the fetch runs, and
        // the checks below compare against this copy.
        val current = generation.value
        loading.value = true
        error.value = null
        runCatching { withContext(Dispatchers.IO) { client.settings() to client.providers() } }
            .onSuccess { (value, available) ->
                // Ignore results that arrive after the screen stopped or a newer load started.
                if (active.value && generation.value == current && client.current()) {
                    state.value = value
                    // Copies the server config flags into the editable checkbox state, so the
                    // settings form starts from the saved values after every successful load.
                    enabled.value = value.getJSONObject("config").getBoolean("enabled")
                    discoverable.value = value.getJSONObject("config").getBoolean("discoverable")
                    exchange.value = value.getJSONObject("config").getBoolean("exchangeEnabled")
                    includeExamples.value = value.getJSONObject("config").getBoolean("includeExamples")
                    provider.value = value.getJSONObject("config").getString("provider")
                    // A revision of 0 leaves the locally seeded interests and goals untouched. For
                    // example, revision 2 with interests ["ai","health"] sets the field to "ai,
                    // health" and replaces the goals text.
                    if (value.getJSONObject("config").getInt("revision") > 0) {
                        val prefs = value.getJSONObject("config").getJSONObject("preferences")
                        val categories = prefs.getJSONArray("interests")
                        interests.value = (0 until categories.length()).joinToString(", ") { categories.getString(it) }
                        goals.value = prefs.getString("goals")
                    }
                    providers.value = available
                    error.value = null
                }
            }
            .onFailure {
                if (active.value && generation.value == current) {
                    error.value = "Could not load Pitch Suggestions. Check your connection."
                }
            }
        // The spinner is cleared only by the load that is still current. A stale load returns
        // without touching it, so a newer load keeps control of the spinner.
        if (active.value && generation.value == current) loading.value = false
    }

    // Dark Material colors mapped from PitchColors, so default components such as the checkboxes
    // and text fields pick up the screen palette.
    MaterialTheme(
        colors = darkColors(
            primary = PitchColors.accent,
            surface = PitchColors.panel,
            onPrimary = PitchColors.night,
            onSurface = PitchColors.body
        )
    ) {
        Scaffold(
            backgroundColor = PitchColors.background,
            topBar = {
                TopAppBar(
                    backgroundColor = PitchColors.night,
                    elevation = 0.dp,
                    title = {
                        Column {
                            Text(
                                "PITCH SUGGESTIONS",
                                color = PitchColors.accent,
                                fontSize = 11.sp,
                                letterSpacing = 2.sp,
                                fontFamily = codeFont
                            )
                            // The subtitle switches between settings mode and review mode,
                            // matching the branch in the scrolling body below.
                            Text(
                                if (showSettings.value) "AI settings" else "Your review",
                                color = PitchColors.body,
                                fontFamily = headingFont
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(if (showSettings.value) {
                            { showSettings.value = false }
                        } else onClose, Modifier.size(48.dp)) {
                            // In settings mode the icon's click returns to the review view;
                            // otherwise it calls onClose. This glyph is chosen by the same
                            // condition.
                            Text(
                                if (showSettings.value) "‹" else "×",
                                color = PitchColors.body,
                                fontSize = 34.sp,
                                fontFamily = headingFont
                            )
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // Settings mode replaces the review explanation with the editing card. The error
                // card, the spinner and the suggestion list below still render in both modes.
                if (showSettings.value) {
                    Card(
                        backgroundColor = PitchColors.panel,
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Column(
                            Modifier.padding(18.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            Text(
                                "Model service",
                                color = PitchColors.body,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = headingFont
                            )
                            Text(
                                "OpenAI, Google Gemini, and Anthropic use models from their current documented production lines. Gemini 2.5 models are scheduled by Google to shut down on June 17, 2026; those workflows continue there until then.",
                                color = PitchColors.muted,
                                style = MaterialTheme.typography.body2,
                                fontFamily = bodyFont
                            )
                            // One button per provider returned with the last successful load.
                            // Tapping one only changes the local selection, which is sent on the
                            // next save.
                            providers.value.forEach { option ->
                                TextButton(onClick = { provider.value = option.id }, Modifier.fillMaxWidth()) {
                                    Text(
                                        "${option.id.uppercase()}\n${option.model}",
                                        color = PitchColors.body,
                                        modifier = Modifier.fillMaxWidth(),
                                        textAlign = TextAlign.Start,
                                        fontFamily = bodyFont
                                    )
                                }
                            }
                            // Opens the full provider settings screen through the early-return
                            // branch at the top of this composable.
                            TextButton(onClick = { showProviderSettings = true }, Modifier.fillMaxWidth()) {
                                Text("Provider settings", fontFamily = bodyFont)
                            }
                            TextField(
                                interests.value,
                                { interests.value = it },
                                label = { Text("Interests") },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true
                            )
                            TextField(
                                goals.value,
                                { goals.value = it },
                                label = { Text("Private goals") },
                                modifier = Modifier.fillMaxWidth(),
                                minLines = 3
                            )
                            // Each checkbox edits local state only. All four are disabled while a
                            // load or save is running, so an incoming snapshot cannot overwrite a
                            // change made during the request.
                            AgentSettingsOption(loading.value, enabled.value, "Use AI suggestions") {
                                enabled.value = it
                            }
                            AgentSettingsOption(loading.value, discoverable.value, "Let other agents discover my pitch") {
                                discoverable.value = it
                            }
                            AgentSettingsOption(loading.value, exchange.value, "Allow agent exchanges") {
                                exchange.value = it
                            }
                            AgentSettingsOption(loading.value, includeExamples.value, "Include examples") {
                                includeExamples.value = it
                            }
                            TextButton(
                                onClick = {
                                    if (client == null) return@TextButton
                                    loading.value = true
                                    scope.launch {
                                        // The update and the follow-up settings() read share one
                                        // runCatching. If either call throws, the exception
                                        // message is shown, or a generic save message when the
                                        // message is null.
                                        runCatching {
                                            withContext(Dispatchers.IO) {
                                                // Interests are split on commas, trimmed, and blanks
                                                // are dropped. For example, " ai, , fintech " is
                                                // sent as ["ai", "fintech"].
                                                client.updateSettings(
                                                    provider = provider.value,
                                                    interests = interests.value.split(',')
                                                        .map(String::trim)
                                                        .filter(String::isNotEmpty),
                                                    goals = goals.value,
                                                    enabled = enabled.value,
                                                    includeExamples = includeExamples.value,
                                                    discoverable = discoverable.value,
                                                    exchangeEnabled = exchange.value
                                                )
                                                client.settings()
                                            }
                                        }.onSuccess {
                                            // The save path checks only client.current(), not
                                            // generation. A save result updates the snapshot, but
                                            // the checkbox and text field states keep what the
                                            // user typed.
                                            if (client.current()) {
                                                state.value = it
                                                error.value = null
                                            }
                                        }
                                        .onFailure { value -> if (client.current()) error.value = value.message ?: "Could not save Pitch Suggestions. Check your connection." }
                                        // Resets the flag set before the launch, which re-enables
                                        // Save and the checkboxes. This is skipped when
                                        // client.current() is false.
                                        if (client.current()) loading.value = false
                                    }
                                },
                                enabled = !loading.value,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.textButtonColors(contentColor = PitchColors.accent)
                            ) {
                                // Save is disabled while loading is true, so a second tap cannot
                                // start an overlapping update before the first one finishes.
                                Text("Save AI settings", fontFamily = bodyFont)
                            }
                        }
                    }
                } else Text(
                    "Saved metadata suggests swipe order only. It does not mark anything liked. Open a startup and use the normal Like action to change your feed.",
                    color = PitchColors.muted,
                    fontFamily = bodyFont
                )

                // Any load or save error appears here in both modes, above the spinner and the
                // suggestions.
                error.value?.let {
                    Card(
                        backgroundColor = Color(0xFF351B18),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text(
                            it,
                            color = Color(0xFFFF8A80),
                            modifier = Modifier.padding(16.dp),
                            fontFamily = bodyFont
                        )
                    }
                }

                // The spinner shows only when no snapshot exists. A save keeps the current
                // suggestions visible while it runs.
                if (loading.value && state.value == null) {
                    Box(
                        Modifier.fillMaxWidth().padding(36.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = PitchColors.accent)
                    }
                }

                state.value?.let { snapshot ->
                    val suggestions = snapshot.getJSONArray("suggestions")
                    // An empty suggestions array shows the manual-order message. The exchanges
                    // section below still renders.
                    if (suggestions.length() == 0) {
                        Text(
                            "No active startup ranking.",
                            color = PitchColors.body,
                            fontFamily = headingFont
                        )
                        Text(
                            "Your manual swipe order remains in control.",
                            color = PitchColors.muted,
                            fontFamily = bodyFont
                        )
                    }
                    for (index in 0 until suggestions.length()) {
                        val item = suggestions.getJSONObject(index)
                        // Entries whose deck object is missing or fails toDemoPitchDeck are
                        // skipped without a card, so the card count can be lower than the array
                        // length.
                        val deck = runCatching { item.getJSONObject("deck").toDemoPitchDeck() }
                            .getOrNull()
                            ?: continue
                        Card(
                            backgroundColor = PitchColors.panel,
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.dp, Color(0xFF303033)),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column(
                                Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                Text(
                                    deck.name,
                                    color = PitchColors.accent,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 2.sp,
                                    fontFamily = codeFont
                                )
                                Text(
                                    deck.hook,
                                    color = PitchColors.body,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = headingFont
                                )
                                // Score and source are required and read with get*, while reasons
                                // uses optString and shows an empty string when absent.
                                Text(
                                    "Score ${item.getInt("score")} · ${item.getString("source")} · ${item.optString("reasons")}",
                                    color = PitchColors.muted,
                                    style = MaterialTheme.typography.caption,
                                    fontFamily = codeFont
                                )
                                // Passes the parsed deck to the caller. Liking and feed changes
                                // are left to the normal startup screen, as the review text says.
                                TextButton(
                                    onClick = { onOpen(deck) },
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text("Open startup", fontFamily = bodyFont)
                                }
                            }
                        }
                    }
                    // The exchanges array is optional; optJSONArray gives null when it is missing
                    // and the section then shows its empty message.
                    AgentDialogueSection(snapshot.optJSONArray("exchanges"))
                }

                // Shown when loading has finished with an error, for example after a failed fetch
                // or when no client exists.
                if (!loading.value && error.value != null) {
                    Text(
                        "Suggestions are unavailable.",
                        color = PitchColors.body,
                        fontFamily = headingFont
                    )
                    Text(
                        "Manual swipe mode is still available in your dashboard.",
                        color = PitchColors.muted,
                        fontFamily = bodyFont
                    )
                }
            }
        }
    }
}

/**
 * A checkbox row used by the settings card. busy disables the box only, and the label is a plain
 * Text without its own click handler, so tapping the text does not toggle the box. The 12.dp top
 * padding lines the label up with the checkbox's touch area.
 */
@Composable
internal fun AgentSettingsOption(
    busy: Boolean,
    value: Boolean,
    label: String,
    change: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth()) {
        Checkbox(value, change, enabled = !busy)
        Text(
            label,
            Modifier
                .padding(top = 12.dp)
                .weight(1f),
            color = PitchColors.body,
            fontSize = 13.sp,
            fontFamily = FontFamily(Font(R.font.inter))
        )
    }
}

@Composable
internal fun AgentDialogueSection(exchanges: JSONArray?) {
    val codeFont = FontFamily(Font(R.font.jetbrains_mono))
    val bodyFont = FontFamily(Font(R.font.inter))
    // Keeps only object entries whose kind is "agent-dialogue". optJSONObject gives null for
    // non-object entries, and mapNotNull drops those. A null array gives an empty list.
    val items = exchanges?.let { values ->
        (0 until values.length())
            .mapNotNull { values.optJSONObject(it) }
            .filter { it.optString("kind") == "agent-dialogue" }
    } ?: emptyList()
    Column(
        Modifier
            .fillMaxWidth()
            .background(PitchColors.panel, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("AGENT EXCHANGES", color = PitchColors.accent, fontSize = 12.sp, fontFamily = codeFont)
        Text(
            "Opted-in PitchSwipe agents ask and answer questions using approved pitch content. Private preferences are not sent to the other account. This is not a conversation with the founder.",
            color = PitchColors.muted,
            fontSize = 12.sp,
            fontFamily = bodyFont
        )
        // With no matching entries, only this message and the closing disclaimer appear under the
        // header.
        if (items.isEmpty()) {
            Text(
                "No agent exchanges yet. A completed exchange appears here after both agents have permission and configured providers.",
                color = PitchColors.body,
                fontFamily = bodyFont
            )
        }
        items.forEach { item ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(PitchColors.night, RoundedCornerShape(8.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The status is shown with underscores replaced and uppercased using Locale.ROOT,
                // so "in_progress" becomes "IN PROGRESS". A missing status shows "UNAVAILABLE".
                Text(
                    "AGENT EXCHANGE · ${
                        item.optString("status", "unavailable").replace('_', ' ').uppercase(Locale.ROOT)
                    }",
                    color = PitchColors.accent,
                    fontSize = 11.sp,
                    fontFamily = codeFont
                )
                // retryAt is read as epoch milliseconds and formatted in the default locale and
                // time zone. A missing or non-positive value hides the line.
                item.optLong("retryAt", 0L).takeIf { it > 0L }?.let { retryAt ->
                    Text(
                        "Next scheduled retry after ${
                            DateFormat.getDateTimeInstance().format(Date(retryAt))
                        }. It may run later.",
                        color = PitchColors.muted,
                        fontSize = 12.sp,
                        fontFamily = bodyFont
                    )
                }
                // Only the exact value "incoming" selects the first wording. Any other or missing
                // direction is treated as an outgoing request.
                Text(
                    if (item.optString("direction") == "incoming") {
                        "ANOTHER AGENT ASKED ABOUT YOUR PITCH"
                    } else "YOUR AGENT ASKED ABOUT A PITCH",
                    color = PitchColors.accent,
                    fontSize = 11.sp,
                    fontFamily = codeFont
                )
                // Questions, answers and provider details appear only for completed exchanges.
                // Every other status shows the generic explanation in the else branch.
                if (item.optString("status") == "completed") {
                    val providers = item.optJSONObject("providers")
                    // optString gives an empty string, not null, when a key is missing.
                    // "Unavailable" therefore appears only when the providers object or the named
                    // entry is absent; a null providers object gives "Unavailable / Unavailable".
                    fun provenance(name: String): String {
                        val value = providers?.optJSONObject(name)
                        return "${value?.optString("provider") ?: "Unavailable"} / " +
                            (value?.optString("model") ?: "Unavailable")
                    }
                    Text(
                        "Questions: ${provenance("requester")}\nAnswers: ${provenance("owner")}",
                        color = PitchColors.muted,
                        fontSize = 12.sp,
                        fontFamily = bodyFont
                    )
                    val questions = item.optJSONArray("questions")
                    val answers = item.optJSONArray("answers")
                    // Each question looks up its answer by scanning the whole answers array and
                    // taking the first object that matches. The question at index 0 pairs with
                    // questionIndex 1, and answers without questionIndex default to 0 and never
                    // match.
                    if (questions != null) for (index in 0 until questions.length()) {
                        // Answers refer to their question by a 1-based index.
                        val answer = answers?.let { values ->
                            (0 until values.length())
                                .mapNotNull { values.optJSONObject(it) }
                                .firstOrNull { it.optInt("questionIndex") == index + 1 }
                        }
                        Text("QUESTION ${index + 1}", color = PitchColors.accent, fontSize = 11.sp, fontFamily = codeFont)
                        Text(questions.optString(index), color = PitchColors.body, fontFamily = bodyFont)
                        Text("OWNER’S AGENT", color = PitchColors.accent, fontSize = 11.sp, fontFamily = codeFont)
                        // The fallback appears only when no answer object matched. A matched
                        // answer with no answer key shows an empty line, because optString returns
                        // "".
                        Text(
                            answer?.optString("answer") ?: "No answer available.",
                            color = PitchColors.body,
                            fontFamily = bodyFont
                        )
                        // The unknown flag adds a note under the answer text and does not replace
                        // it.
                        if (answer?.optBoolean("unknown") == true) {
                            Text(
                                "UNKNOWN · The approved pitch does not establish this.",
                                color = PitchColors.muted,
                                fontSize = 12.sp,
                                fontFamily = bodyFont
                            )
                        }
                        answer?.optJSONArray("evidence")?.let { evidence ->
                            for (evidenceIndex in 0 until evidence.length()) {
                                // Each evidence entry shows its slide number and quote. A missing
                                // slide reads as 0 and a missing quote as an empty string.
                                val quote = evidence.getJSONObject(evidenceIndex)
                                Text(
                                    "SLIDE ${quote.optInt("slide")} · “${quote.optString("quote")}”",
                                    color = PitchColors.muted,
                                    fontSize = 12.sp,
                                    fontFamily = bodyFont
                                )
                            }
                        }
                    }
                } else {
                    Text(
                        "No completed AI exchange is available. Both accounts must enable exchanges and have configured providers; sharing rules and usage limits also apply.",
                        color = PitchColors.muted,
                        fontFamily = bodyFont
                    )
                }
            }
        }
        Text(
            "AI suggestions and agent answers can be wrong. Read the whole pitch before deciding.",
            color = PitchColors.muted,
            fontSize = 12.sp,
            fontFamily = bodyFont
        )
    }
}

/**
 * A 44.dp icon badge that polls settings() every 30 seconds while the lifecycle is started. It
 * reduces each snapshot to one of four labels and reports the count of suggestions that are not
 * dismissed through onCount. It renders nothing until the first result arrives. onCount receives
 * null whenever the count is unknown: at each restart, on stop, and when the client stops being
 * current.
 */
@Composable
fun PitchAgentStatusBadge(
    onCount: (Int?) -> Unit = {},
    onOpen: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Starts from the lifecycle's current state. The observer added below still delivers ON_START
    // when attached to a started lifecycle, which bumps generation once more.
    val active = remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    val status = remember { mutableStateOf<String?>(null) }
    val generation = remember { mutableStateOf(0) }
    val symbolFont = FontFamily(Font(R.font.material_symbols))

    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    active.value = true
                    generation.value += 1
                }

                Lifecycle.Event.ON_STOP -> {
                    active.value = false
                    generation.value += 1
                    status.value = null
                    onCount(null)
                }

                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            active.value = false
            generation.value += 1
            status.value = null
        }
    }

    // Each restart first hides the badge and reports a null count, so callers never see a count
    // left from a previous generation.
    LaunchedEffect(generation.value) {
        status.value = null
        onCount(null)
        if (!active.value) return@LaunchedEffect
        val current = generation.value
        // Poll the agent status every 30 seconds while this generation stays active.
        while (active.value && current == generation.value) {
            // The credential and client are rebuilt on every poll, so a registration that appears
            // or disappears takes effect on the next cycle. With no credential the loop ends and
            // the badge stays hidden.
            val credential = RegistrationStore(context).credentialOrNull() ?: return@LaunchedEffect
            val client = PitchAgentClient(context, credential)
            val loaded = runCatching { withContext(Dispatchers.IO) { client.settings() } }
            // A result that arrives after a stop, a newer generation, or while client.current() is
            // false ends this loop. Without this check, two loops could write the same status.
            if (!active.value || current != generation.value || !client.current()) {
                status.value = null
                return@LaunchedEffect
            }
            val snapshot = loaded.getOrNull()
            val value = snapshot?.optString("status")
            val activeSuggestions = snapshot?.optJSONArray("suggestions")
            // Counts suggestions whose state is not "dismissed", and only for version 1 snapshots.
            // Three suggestions with one dismissed give 2; an unsupported version or a failed load
            // gives null.
            val activeCount = if (
                snapshot?.optInt("version") == 1 && activeSuggestions != null
            ) {
                (0 until activeSuggestions.length()).count {
                    activeSuggestions.getJSONObject(it).optString("state") != "dismissed"
                }
            } else null
            onCount(activeCount)
            // Checks run in order. Failure and unsupported version come before configuration. A
            // version 1 snapshot with status "scheduled" but config.enabled false reads "AI
            // PAUSED", and an unrecognised status falls through to "AI CHECK NEEDED".
            status.value = when {
                loaded.isFailure -> "AI CHECK NEEDED"
                snapshot?.optInt("version") != 1 || value == "error" -> "AI CHECK NEEDED"
                value == "needs_configuration" -> "AI SETUP"
                snapshot?.optJSONObject("config")?.optBoolean("enabled") != true -> "AI PAUSED"
                value in listOf("scheduled", "reviewing") -> "AI ENABLED"
                else -> "AI CHECK NEEDED"
            }
            // The delay suspends inside the effect, so a generation change cancels this loop. The
            // while condition then re-checks active and generation for the next pass.
            delay(30_000L)
            if (!client.current()) {
                status.value = null
                onCount(null)
                return@LaunchedEffect
            }
        }
    }

    // Nothing is drawn while status is null, during the first load of each generation and after a
    // stop, so the badge appears only once a result has been applied.
    status.value?.let { value ->
        IconButton(
            onClick = onOpen,
            modifier = Modifier
                .size(44.dp)
                .semantics { contentDescription = "$value. Open Pitch Suggestions settings" }
        ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The icon uses the accent color and an accent shadow only for "AI ENABLED". For
                // other labels the shadow color is transparent, so no glow is drawn.
                Text(
                    "\uE10E",
                    color = if (value == "AI ENABLED") PitchColors.accent else PitchColors.muted,
                    fontFamily = symbolFont,
                    fontSize = 24.sp,
                    style = TextStyle(shadow = Shadow(
                        color = if (value == "AI ENABLED") PitchColors.accent else Color.Transparent,
                        blurRadius = 14f,
                    )),
                )
                // A small dot marks the two labels that need user action, setup or check. The
                // paused and enabled labels get no dot.
                if (value in listOf("AI SETUP", "AI CHECK NEEDED")) Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(5.dp)
                        .background(PitchColors.pink, RoundedCornerShape(3.dp))
                )
            }
        }
    }
}
