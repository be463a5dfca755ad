/*
 * Builds or edits a pitch draft, previews it as an encoded deck and sends it to the save action,
 * with optional paid AI help. Account data, the starting draft and the AI client are read once per
 * composition; the starting draft comes from stored deck bytes and becomes the editable title,
 * category, summary and pages. prepare encodes a draft into pending, and a non-null pending
 * switches the screen from the form to a preview of the decoded deck. AI calls run on the IO
 * dispatcher, and their results either fill pending or set advice. The save action shares the
 * pending, busy and error State objects with this screen.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.darkColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The opt-in is needed for ExposedDropdownMenuBox. initialId is used only when it is one of the
 * owned ids; otherwise the active id is loaded.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun CreatePitchScreen(
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
    initialId: String? = null,
) {
    val context = LocalContext.current
    val registration = remember { RegistrationStore(context) }
    val credential = remember { registration.credentialOrNull() }
    val profile = remember { registration.load() }
    // With no credential the client is null, so askAI returns at once and the provider list is
    // never fetched.
    val client = remember { credential?.let { AIReviewClient(context, it) } }
    val scope = rememberCoroutineScope()
    // Any exception while choosing an id, reading bytes or parsing metadata is caught here. A
    // failure then leaves base null, so the form starts blank and the load message is shown. When
    // neither id exists, the result succeeds with null and no message appears.
    val initial = remember { runCatching {
        val id = initialId?.takeIf { MyPitchStore(context).ownedIds.contains(it) } ?: MyPitchStore(context).activeId
        id?.let { PitchDraftBuilder.metadata(ImportedPitchStore(context).readBytes(it)) }
    } }
    val base = initial.getOrNull()
    var title by remember { mutableStateOf(base?.optString("title").orEmpty()) }
    // STARTUP is used both when there is no base and when base has no category key.
    var category by remember { mutableStateOf(base?.optString("category", "STARTUP") ?: "STARTUP") }
    var summary by remember { mutableStateOf(base?.optString("summary").orEmpty()) }
    // Each slide is copied by serializing and reparsing it, so form edits never touch base's own
    // array. With no slides the draft starts as one empty Introduction page.
    var pages by remember { mutableStateOf(base?.optJSONArray("slides")?.let { array ->
        (0 until array.length()).map { JSONObject(array.getJSONObject(it).toString()) }
    } ?: listOf(JSONObject().put("section", "Introduction").put("title", "").put("body", ""))) }
    // page indexes the form's pages and, in preview, the decoded deck's slides, and the two lists
    // can differ in length.
    var page by remember { mutableStateOf(0) }
    var pasteOpen by remember { mutableStateOf(false) }
    var confirmRemove by remember { mutableStateOf(false) }
    var confirmPaste by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    var providers by remember { mutableStateOf(emptyList<AIProviderOption>()) }
    // An empty provider id means none is chosen, and the AI buttons stay disabled until one is
    // set.
    var provider by remember { mutableStateOf("") }; var expanded by remember { mutableStateOf(false) }
    // busy and error are held as State objects, not only as delegates, so SaveDraftAction can read
    // and write the same values.
    var consent by remember { mutableStateOf(false) }; val busyState = remember { mutableStateOf(false) }; var busy by busyState
    val errorState = remember { mutableStateOf<String?>(if (initial.isFailure) "Your current pitch could not be loaded. Reopen My Pitch before editing." else null) }; var error by errorState
    var advice by remember { mutableStateOf<String?>(null) }
    // pending holds the encoded deck bytes shown in preview. slideIndex is the one slide whose
    // body is revealed; every other slide shows placeholder bars.
    val pendingState = remember { mutableStateOf<ByteArray?>(null) }; var pending by pendingState; var slideIndex by remember { mutableStateOf(0) }
    // Raising reload restarts the provider effect, which is how closing settings refreshes the
    // list.
    var settings by remember { mutableStateOf(false) }; var reload by remember { mutableStateOf(0) }
    // The deck is decoded again only when the pending bytes change; null bytes give a null deck,
    // and the preview then shows nothing.
    val deck = remember(pending) { pending?.let(ImportedPitchCodec::decode) }
    val fields = TextFieldDefaults.outlinedTextFieldColors(textColor = PitchColors.ink, backgroundColor = PitchColors.panel, cursorColor = PitchColors.accent, focusedBorderColor = PitchColors.accent, unfocusedBorderColor = PitchColors.muted, focusedLabelColor = PitchColors.accent, unfocusedLabelColor = PitchColors.muted)
    // prepare throws unless there is a profile and a client that still reports current. A null
    // client fails the same check, with the account message. Every caller catches the exception
    // and shows its message. On success the profile's name and id are encoded into the deck, and
    // the body reveal goes back to the first slide.
    fun prepare(draft: JSONObject) { val person = profile ?: throw IllegalStateException("Register before creating a pitch."); check(client?.current() == true) { "Account changed. Reopen Create Pitch." }; pending = PitchDraftBuilder.encode(draft, person.name, person.id); slideIndex = 0 }
    // Merges the form's current title, category, summary and pages onto base.
    fun draft() = PitchDraftBuilder.edited(base, title, category, summary, pages)
    // Replaces the title, summary and pages with slides built from the pasted text, keeping the
    // category. If building throws, the message goes to error and pasteOpen is never cleared, so
    // the dialog stays open with the text.
    fun applyPaste() {
        runCatching {
            val imported = PitchDraftBuilder.local(title, category, text)
            title = imported.getString("title"); summary = imported.getString("summary")
            val array = imported.getJSONArray("slides"); pages = (0 until array.length()).map(array::getJSONObject); page = 0; pasteOpen = false
        }.onFailure { error = it.message }
    }
    // Does nothing while busy or without a client and credential. busy is set before the coroutine
    // starts, so the buttons disable right away. The request carries the form's summary, pages,
    // title and category, even when called from the preview.
    fun askAI(mode: String) {
        if (busy || client == null || credential == null) return
        busy = true; error = null
        scope.launch {
            try {
                val response = withContext(Dispatchers.IO) { client.request(credential, mode, provider, summary, pages, title, category) }
                // The answer must belong to the same account, request mode and provider.
                check(client.current() && response.getInt("version") == 1 && response.getString("mode") == mode && response.getString("provider") == provider)
                // improve turns the returned draft into a new preview through prepare. Any other
                // mode only writes review text into advice.
                if (mode == "improve") {
                    val improved = response.getJSONObject("draft")
                    val array = improved.getJSONArray("slides")
                    prepare(PitchDraftBuilder.edited(base, improved.getString("title"), improved.getString("category"), improved.getString("summary"), (0 until array.length()).map(array::getJSONObject)))
                    val warnings = response.optJSONArray("warnings")
                    // With two warnings, advice becomes the check-every-claim line followed by
                    // each warning on its own line. With none, only that line appears.
                    advice = "AI draft: check every claim before saving." + if (warnings != null && warnings.length() > 0) "\n" + (0 until warnings.length()).joinToString("\n") { warnings.getString(it) } else ""
                } else with(response.getJSONObject("review")) { advice = getString("summary") + listOf("reasons", "questions").joinToString("") { ReviewSection(this)(it) } }
            } catch (failure: Exception) {
                // A failed check carries Kotlin's default message, so the fallback text appears
                // only for exceptions that have no message at all.
                error = failure.message ?: "AI could not finish. You can build slides without AI."
            } finally {
                // Runs on success and on failure, so the buttons re-enable after every request.
                busy = false
            }
        }
    }
    // Fetches providers on IO; a failed fetch is ignored and the old list stays. If the chosen id
    // is not in the new list, the first option is selected, or an empty id if the list is empty.
    LaunchedEffect(reload) { if (client != null) runCatching { withContext(Dispatchers.IO) { client.providers() } }.onSuccess { providers = it; if (provider !in it.map(AIProviderOption::id)) provider = it.firstOrNull()?.id.orEmpty() } }
    // While settings is open it replaces this whole screen. Closing it raises reload, so providers
    // are fetched again.
    if (settings) return AIProviderSettingsScreen { settings = false; reload++ }
    // One dialog serves both confirmations. A page past the draft's end (the preview keeps its slides
    // until it is rebuilt) removes the draft's last page. After removing, page is clamped to the new
    // last index. For example, removing page 2 of 3 leaves 2 pages and page 1.
    if (confirmRemove || confirmPaste) AlertDialog(onDismissRequest = { confirmRemove = false; confirmPaste = false }, confirmButton = {
        TextButton(onClick = { if (confirmRemove) { pages = pages.toMutableList().apply { removeAt(page.coerceAtMost(lastIndex)) }; page = page.coerceAtMost(pages.lastIndex) } else applyPaste(); confirmRemove = false; confirmPaste = false }) { Text("Confirm") }
    }, dismissButton = { TextButton(onClick = { confirmRemove = false; confirmPaste = false }) { Text("Cancel") } }, title = { Text(if (confirmRemove) "Remove this page?" else "Replace these pages?") }, text = { Text("This changes your local draft.") })
    // Every control below uses these dark colors, so Material defaults pick up the pitch palette.
    MaterialTheme(colors = darkColors(primary = PitchColors.accent, surface = PitchColors.panel, onPrimary = PitchColors.night, onSurface = PitchColors.body)) {
      // In preview, back clears pending and returns to the form without leaving the screen. A base
      // marked remote, or one with no slides key, shows only a notice instead of the editor.
      Scaffold(topBar = {
        TopAppBar(title = { Text(if (pending == null) "Create Pitch" else "Edit Pitch") }, backgroundColor = PitchColors.background, contentColor = PitchColors.ink, navigationIcon = { IconButton(onClick = { if (pending == null) onBack() else { pending = null } }) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back") } }
        ) }, backgroundColor = PitchColors.background) { padding ->
        if (base?.optBoolean("remote") == true || base?.has("slides") == false) return@Scaffold Box(Modifier.fillMaxSize().padding(padding).padding(24.dp), contentAlignment = Alignment.Center) { Text("This pitch has no editable slides in this version.", color = PitchColors.body, textAlign = TextAlign.Center) }
        // imePadding keeps the focused field above the keyboard while the column scrolls.
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding().padding(horizontal = 20.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
            // A null pending shows the form; otherwise the decoded deck is shown as a preview.
            if (pending == null) {
            Text("Tap Create and upload-style details fill instantly. AI can improve any field, but nothing uploads until you check the slides and accept the cost.", color = PitchColors.body)
            // Input is cut to 80 characters, so a longer paste keeps only its start.
            OutlinedTextField(title, { title = it.take(80) }, Modifier.fillMaxWidth(), label = { Text("Pitch title") }, singleLine = true, colors = fields)
            // The field is read-only; the only way to change the category is to pick one of
            // PitchCategories from the menu.
            ExposedDropdownMenuBox(expanded, { expanded = it }, modifier = Modifier.fillMaxWidth()) { OutlinedTextField(category, {}, readOnly = true, label = { Text("Category") }, trailingIcon = { Icon(Icons.Outlined.ExpandMore, null) }, modifier = Modifier.fillMaxWidth(), colors = fields); ExposedDropdownMenu(expanded, { expanded = false }) { PitchCategories.forEach { DropdownMenuItem(onClick = { category = it; expanded = false }) { Text(it) } } } }
            // The summary is cut to 180 characters, which is the limit the counter below shows.
            OutlinedTextField(summary, { summary = it.take(180) }, Modifier.fillMaxWidth(), minLines = 3, label = { Text("Short summary") }, colors = fields)
            Text("${summary.length}/180", style = MaterialTheme.typography.caption, color = PitchColors.body)
            Button({ pasteOpen = true }, Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(PitchColors.accent, PitchColors.night)) { Text("Paste pitch text to build slides") }
            // If any page already has a non-empty title or body, building asks for confirmation
            // first; otherwise it replaces the pages at once. Pasted text is cut to 12000
            // characters.
            if (pasteOpen) AlertDialog({ pasteOpen = false }, confirmButton = { TextButton({ if (pages.any { slide -> listOf("title", "body").any { slide.optString(it).isNotEmpty() } }) confirmPaste = true else applyPaste() }, Modifier.semantics { contentDescription = "Build slides from pasted pitch text" }) { Text("Build slides") } }, dismissButton = { TextButton({ pasteOpen = false }) { Text("Cancel") } }, title = { Text("Paste your pitch") }, text = { Column { OutlinedTextField(text, { text = it.take(12000) }, Modifier.fillMaxWidth().height(280.dp), label = { Text("Problem, solution, market, model, team, ask") }, colors = fields); Text("${text.length}/12000", style = MaterialTheme.typography.caption) } })
            Card(Modifier.fillMaxWidth(), backgroundColor = PitchColors.panel, shape = RoundedCornerShape(16.dp)) { Column(Modifier.padding(13.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Text("AI improvement", style = MaterialTheme.typography.subtitle2); Text("$1.50 charged only when you improve a long line, pitch, or image idea. Technical rules stop shopping-page text.", style = MaterialTheme.typography.body2, color = PitchColors.body)
                Text("Safe provider", style = MaterialTheme.typography.caption, color = PitchColors.body)
                // Tapping either the row or its radio button selects that provider's id.
                providers.forEach { option -> Row(Modifier.fillMaxWidth().clickable { provider = option.id }, verticalAlignment = Alignment.CenterVertically) { RadioButton(provider == option.id, { provider = option.id }); Text(option.name) } }
                Text("Only registered safe names leave your phone; secrets and local databases never do.", style = MaterialTheme.typography.caption, color = PitchColors.body)
                // A null profile counts as having no providers, so the add wording appears.
                TextButton({ settings = true }, Modifier.semantics { contentDescription = if (profile?.aiProviders.orEmpty().isEmpty()) "Add an AI provider in Settings" else "Manage AI providers in Settings" }) { Text(if (profile?.aiProviders.orEmpty().isEmpty()) "Add provider in Settings" else "Manage providers") }
                Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(consent, { consent = it }); Text("I allow the selected provider to process this text and approve $1.50.") }
            } }
            // Both buttons clear consent before calling askAI, so every paid request needs the box
            // ticked again. They also need a chosen provider and a profile.
            listOf("Improve with AI" to "improve", "Improvement tips" to "review").forEach { (label, mode) -> Button({ consent = false; askAI(mode) }, Modifier.fillMaxWidth().height(52.dp), enabled = !busy && consent && provider.isNotEmpty() && profile != null, shape = RoundedCornerShape(16.dp)) { if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = PitchColors.night, strokeWidth = 2.dp); Text(label, Modifier.padding(start = 8.dp)) } }
            // Building slides needs no consent or provider. prepare's account errors end up in
            // error.
            Button({ runCatching { prepare(draft()) }.onFailure { error = it.message } }, Modifier.fillMaxWidth().height(52.dp), enabled = !busy, shape = RoundedCornerShape(16.dp)) { Text("Build slides") }
            } else deck?.let { checked ->
                Text("${checked.name}  ${page + 1}/${checked.slides.size}", style = MaterialTheme.typography.h6)
                // The hook is the deck's summary line, shown under the name and position.
                Text(checked.hook, color = PitchColors.body)
                // Tapping the card moves to the next slide and stops at the last one. For example,
                // with 3 slides, page 2 stays 2.
                Card(Modifier.animateContentSize(tween(220)).fillMaxWidth().clickable { page = (page + 1).coerceAtMost(checked.slides.size - 1) }, backgroundColor = PitchColors.panel, shape = RoundedCornerShape(16.dp)) { Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { Text(checked.slides[page].section, color = PitchColors.accent, style = MaterialTheme.typography.caption); Text(checked.slides[page].title, style = MaterialTheme.typography.subtitle1); if (slideIndex == page) checked.slides[page].body.lines().forEach { Text("• $it") } else Text("▮▮▮▮▮▮▮▮▮▮▮▮", color = PitchColors.outline) } }
                // Picking a slide from the list also clears any shown error.
                checked.slides.forEachIndexed { index, item -> Card(Modifier.clickable { page = index; error = null }, shape = RoundedCornerShape(14.dp), border = BorderStroke(1.dp, if (page == index) PitchColors.accent else PitchColors.border), backgroundColor = PitchColors.panel) { Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) { Text("${index + 1}", color = PitchColors.accent); Text(item.title, Modifier.weight(1f)) } } }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Copies the decoded deck back into editable pages, one per slide. Clearing pending returns to the form.
                    Button({ title = checked.name; category = checked.category; summary = checked.hook; pages = (0 until checked.slides.size).map { index -> JSONObject().put("section", checked.slides[index].section).put("title", checked.slides[index].title).put("body", checked.slides[index].body) }; page = 0; pending = null; advice = null; error = null }, Modifier.weight(1f).height(48.dp).semantics { contentDescription = "Edit slide one like this" }) { Text("Edit slide one like this") }
                    // Asks for a review of the form's current text, not of the previewed bytes,
                    // with the same consent and provider rules.
                    Button({ consent = false; askAI("review") }, Modifier.weight(1f).height(48.dp).semantics { contentDescription = "Check clarity with AI for $1.50" }, enabled = !busy && consent && provider.isNotEmpty() && profile != null) { Text("Check clarity with AI") }
                }
                Text("Whole-pitch improvement returns when your provider can process the full approved draft with $1.50 approval.", style = MaterialTheme.typography.caption, color = PitchColors.body)
                // The count is the size of the pending encoded bytes.
                Text("Original: ${checked.id}.html · ${pending?.size} bytes. Replace only after the pasted text is ready.", style = MaterialTheme.typography.caption, color = PitchColors.body)
                // Moves the body reveal to the next slide and wraps around. With 3 slides,
                // slideIndex 2 becomes 0.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) { TextButton({ slideIndex = (slideIndex + 1) % checked.slides.size }, Modifier.semantics { contentDescription = "Send replacement to Accessibility for slide ${page + 1}" }, enabled = !busy) { Text("Send replacement to Accessibility") }
                    // Opens the shared confirmation, which runs applyPaste on the text last
                    // entered in the paste dialog.
                    Button({ confirmPaste = true }, Modifier.weight(1f), shape = RoundedCornerShape(15.dp)) { Text("Replace") }
                    // Inserts a copy of the current page right after it in the editable draft and
                    // moves to the copy, or stays on the preview's last slide. The previewed deck
                    // only changes after rebuilding.
                    Button({ pages.getOrNull(page)?.let { pages = pages.toMutableList().apply { add(page + 1, JSONObject(it.toString())) }; page = (page + 1).coerceAtMost(checked.slides.lastIndex); slideIndex = 0 } }, Modifier.weight(1f), shape = RoundedCornerShape(15.dp)) { Text("Duplicate") }
                    // Disabled at one page, so removal never leaves the draft empty.
                    Button({ if (pages.size > 1) confirmRemove = true }, Modifier.weight(1f), enabled = pages.size > 1, shape = RoundedCornerShape(15.dp)) { Text("Remove") } }
                // Stores the previewed bytes as my deck and passes its id to onSaved. Store errors stay
                // on this screen.
                Button(SaveDraftAction(scope, pendingState, busyState, errorState, client, onSaved, context), Modifier.fillMaxWidth().height(54.dp), enabled = !busy, shape = RoundedCornerShape(17.dp), colors = ButtonDefaults.buttonColors(PitchColors.accent, PitchColors.night)) { Text("Save and set as current pitch") }
            }
            // Advice and error appear under both the form and the preview, error in the warning
            // color.
            advice?.let { Text(it, color = PitchColors.body) }
            error?.let { Text(it, color = PitchColors.warning) }
        }
    } }
}

/** The categories a new pitch can take: the builder's default, then those of the decks in the app. */
internal val PitchCategories: List<String> get() = (listOf("STARTUP") + eventPitchDecks.map { it.category }).distinct()
