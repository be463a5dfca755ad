/*
 * Renders a Compose screen that either edits a pitch page by page or, when a deck is supplied,
 * previews that deck's slides and saves pending bytes as a draft. Every piece of state arrives as
 * a MutableState from the caller, so changes made here recompose any other reader of the same
 * holders. In the editor, Save and Improve both put bytes into pending and reset slideIndex to 0,
 * Review puts text into advice, and any body edit clears advice. Each launched client call raises
 * busy first and lowers it afterwards, which disables the inputs meanwhile. In preview, Save
 * passes pending to client.saveDraft and reports the returned string through onSaved.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds no state of its own beyond the constructor values; confirmRemove, confirmPaste and
 * settings are only ever set to true here, so acting on those requests happens wherever else those
 * holders are read.
 */
internal class PitchEditorContent(private val deck: DemoPitchDeck?, private val base: JSONObject?, private val title: MutableState<String>, private val fields: TextFieldColors, private val category: MutableState<String>, private val summary: MutableState<String>, private val initial: Result<*>, private val pasteOpen: MutableState<Boolean>, private val text: MutableState<String>, private val confirmPaste: MutableState<Boolean>, private val settings: MutableState<Boolean>, private val busy: MutableState<Boolean>, private val error: MutableState<String?>, private val pages: MutableState<List<JSONObject>>, private val page: MutableState<Int>, private val advice: MutableState<String?>, private val confirmRemove: MutableState<Boolean>, private val profile: RegisteredProfile, private val client: AIReviewClient, private val pending: MutableState<ByteArray?>, private val slideIndex: MutableState<Int>, private val providers: MutableState<List<AIProviderOption>>, private val expanded: MutableState<Boolean>, private val provider: MutableState<String>, private val consent: MutableState<Boolean>, private val credential: ProfileCredential, private val scope: CoroutineScope, private val onSaved: (String) -> Unit, private val context: Context) {
    /**
     * Called as content(insets) from composable code; insets are applied outside the scroll so
     * they stay fixed while everything else scrolls.
     */
    @Composable
    operator fun invoke(
        insets: PaddingValues,
    ) {
                // Padding after verticalScroll sits inside the scrolled area, so the 16dp margin
                // moves with the content instead of clipping it.
                Column(
                    Modifier.fillMaxSize().padding(insets).verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Shown only while a client call is running, in either mode.
                    if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                    // A single error string is shared by all actions; each action clears it before
                    // starting, so only the latest failure is shown.
                    error.value?.let { Text(it, color = PitchColors.pink) }
                    // A null deck selects the editor; within it, a null base switches the wording
                    // between building a new pitch and editing a loaded one.
                    if (deck == null) {
                        Text(if (base == null) "BUILD YOUR PITCH" else "EDIT YOUR PITCH", color = PitchColors.accent)
                        Text(
                            if (base == null) {
                                "Add your story one page at a time. Your theme handles the design."
                            } else {
                                "Your current pitch is loaded. Edit one page at a time, then save a separate draft."
                            },
                            color = PitchColors.muted,
                        )
                        OutlinedTextField(title.value, { title.value = it }, label = { Text("Project name") }, enabled = !busy.value, colors = fields, modifier = Modifier.fillMaxWidth())
                        Row(
                            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // One numbered button per page, labelled 1-based; with three pages the
                            // labels are 1, 2 and 3, and the selected one gets the panel
                            // background.
                            pages.value.indices.forEach { index ->
                                OutlinedButton(
                                    { page.value = index },
                                    enabled = !busy.value,
                                    colors = ButtonDefaults.outlinedButtonColors(backgroundColor = if (page.value == index) PitchColors.panel else PitchColors.background),
                                ) { Text("${index + 1}") }
                            }
                        }
                        // Each keystroke copies the list and rebuilds the page JSONObject from its
                        // string, so pages receives a new value and recomposes instead of the
                        // shared object being changed in place; optString yields "" for a page
                        // added empty.
                        Card(Modifier.fillMaxWidth(), backgroundColor = PitchColors.panel, elevation = 4.dp) {
                            // Edits the body of the selected page; earlier AI advice no longer matches the text
                            OutlinedTextField(
                                pages.value[page.value].optString("body"),
                                { body ->
                                    pages.value = pages.value.toMutableList().also { list -> list[page.value] = JSONObject(list[page.value].toString()).put("body", body) }
                                    advice.value = null
                                },
                                label = { Text("Page ${page.value + 1}") },
                                enabled = !busy.value,
                                colors = fields,
                                modifier = Modifier.fillMaxWidth().padding(12.dp),
                            )
                        }
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Previous and Next keep page within 0..lastIndex; with four pages
                            // Next is disabled on index 3.
                            OutlinedButton({ page.value -= 1 }, enabled = !busy.value && page.value > 0) { Text("Previous") }
                            OutlinedButton({ page.value += 1 }, enabled = !busy.value && page.value < pages.value.lastIndex) { Text("Next") }
                        }
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Appends an empty page and selects it; the size check caps the deck
                            // at 30, so at 29 pages one more can still be added.
                            TextButton({ pages.value = pages.value + JSONObject(); page.value = pages.value.lastIndex }, enabled = !busy.value && pages.value.size < 30) { Text("Add page") }
                            // Only requests confirmation; disabled at one page so the editor
                            // always has a page to show.
                            TextButton({ confirmRemove.value = true }, enabled = !busy.value && pages.value.size > 1) { Text("Remove page") }
                        }
                        OutlinedTextField(category.value, { category.value = it }, label = { Text("Category") }, enabled = !busy.value, colors = fields, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(
                            summary.value,
                            { summary.value = it },
                            label = { Text("List summary") },
                            enabled = !busy.value,
                            colors = fields,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Unlike Review and Improve, building the draft runs directly in the click
                        // handler without raising busy, and requires that initial succeeded.
                        Button(
                            {
                                error.value = null
                                // A successful build puts the bytes in pending and starts preview
                                // from the first slide; any exception becomes one fixed message.
                                runCatching { client.buildDraft(profile, base, title.value, category.value, summary.value, pages.value) }
                                    .onSuccess { pending.value = it; slideIndex.value = 0 }
                                    .onFailure { error.value = "Your page content couldn't be prepared for saving." }
                            },
                            enabled = !busy.value && initial.isSuccess,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Save") }
                        // Hiding the paste area keeps the typed text, because it lives in the
                        // external text state.
                        TextButton({ pasteOpen.value = !pasteOpen.value }, enabled = !busy.value) {
                            Text(if (pasteOpen.value) "Hide pasted text" else "Paste text")
                        }
                        if (pasteOpen.value) {
                            OutlinedTextField(text.value, { text.value = it }, label = { Text("Paste your notes") }, enabled = !busy.value, colors = fields, modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp))
                            // Only raises confirmPaste, and only for text that is not blank.
                            OutlinedButton({ confirmPaste.value = true }, enabled = !busy.value && text.value.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Use pasted text") }
                        }
                        Text("Optional AI help", color = PitchColors.accent)
                        Text("Improve organizes and polishes your idea into slides. Review gives feedback first.", color = PitchColors.muted)
                        Box {
                            // With no providers the button opens settings instead of the menu; the
                            // label falls back to "Provider" when no provider id matches the
                            // selection.
                            OutlinedButton({ if (providers.value.isEmpty()) settings.value = true else expanded.value = true }, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) {
                                Text(providers.value.firstOrNull { it.id == provider.value }?.name ?: "Provider")
                            }
                            DropdownMenu(expanded.value, { expanded.value = false }) {
                                // Choosing another provider asks for consent again
                                providers.value.forEach { DropdownMenuItem({ provider.value = it.id; consent.value = false; expanded.value = false }) { Text(it.name) } }
                            }
                        }
                        // Appears only when the selected id matches a listed provider, showing its
                        // name and model.
                        providers.value.firstOrNull { it.id == provider.value }?.let { Text("Recommended setup: ${it.name} · ${it.model}\nUses your saved setup for this task.", color = PitchColors.muted, fontSize = 12.sp) }
                        // Offered only when providers exist, because with an empty list the
                        // provider button already opens settings.
                        if (providers.value.isNotEmpty()) TextButton({ settings.value = true }, enabled = !busy.value) { Text("Set up AI") }
                        Row {
                            // Consent is required by canAsk and is reset whenever the provider
                            // changes.
                            Checkbox(consent.value, { consent.value = it }, enabled = !busy.value)
                            Text(
                                "Send this text to my selected AI provider. Review also uses my saved interests and goals. Its account may be charged. Check AI suggestions for accuracy.",
                                Modifier.padding(top = 8.dp),
                                color = PitchColors.muted,
                            )
                        }
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Both AI buttons need consent, a chosen provider and at least one
                            // page with non-blank body; if every page is blank, both stay
                            // disabled.
                            val canAsk = !busy.value && consent.value && provider.value.isNotBlank() && pages.value.any { it.optString("body").isNotBlank() }
                            OutlinedButton(
                                {
                                    // Raising busy before launching disables every field, so the
                                    // values read inside the coroutine cannot change while the
                                    // request is sent.
                                    busy.value = true
                                    error.value = null
                                    scope.launch {
                                        // A successful review only fills advice; pages are left
                                        // unchanged.
                                        runCatching { client.review(credential, provider.value, profile, base, title.value, category.value, summary.value, pages.value) }
                                            .onSuccess { advice.value = it }
                                            .onFailure { error.value = "AI review couldn't finish. Try again later." }
                                        // Runs after either outcome, because runCatching turns any
                                        // exception into a failure instead of ending the coroutine
                                        // early.
                                        busy.value = false
                                    }
                                },
                                enabled = canAsk,
                                modifier = Modifier.weight(1f),
                            ) { Text("Review") }
                            OutlinedButton(
                                {
                                    busy.value = true
                                    error.value = null
                                    scope.launch {
                                        // An improved result replaces pending and restarts preview
                                        // at slide 0, the same as Save.
                                        runCatching { client.improve(credential, provider.value, profile, base, title.value, category.value, summary.value, pages.value) }
                                            .onSuccess { pending.value = it; slideIndex.value = 0 }
                                            .onFailure { error.value = "AI improvement couldn't finish. Try again later." }
                                        // Lowered after success or failure alike, re-enabling the
                                        // inputs.
                                        busy.value = false
                                    }
                                },
                                enabled = canAsk,
                                modifier = Modifier.weight(1f),
                            ) { Text("Improve") }
                        }
                    } else {
                        // Preview header for the supplied deck, using its name, category, slide
                        // count and founder name.
                        Text(deck.name, color = PitchColors.ink, fontSize = 26.sp, fontFamily = FontFamily(Font(R.font.space_grotesk)))
                        Text("${deck.category} · ${deck.slides.size} slides · ${deck.founderName}", color = PitchColors.muted)
                        // Shows a 1-based position: slideIndex 0 of five slides reads "1 / 5".
                        Card(Modifier.fillMaxWidth(), backgroundColor = PitchColors.panel) { Text("${slideIndex.value + 1} / ${deck.slides.size}", Modifier.padding(16.dp), color = PitchColors.ink) }
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Back and Forward keep slideIndex within 0..lastIndex of the deck's
                            // slides, and they stay usable while busy.
                            TextButton({ slideIndex.value -= 1 }, enabled = slideIndex.value > 0) { Text("Back") }
                            TextButton({ slideIndex.value += 1 }, enabled = slideIndex.value < deck.slides.lastIndex) { Text("Forward") }
                        }
                        Text("Save keeps this draft on your phone. It does not publish or replace your active pitch.", color = PitchColors.muted)
                        Button(
                            {
                                // Does nothing when there are no pending bytes, leaving busy and
                                // error untouched.
                                val bytes = pending.value ?: return@Button
                                busy.value = true
                                error.value = null
                                scope.launch {
                                    // On success the returned string goes to onSaved; any failure
                                    // gets one message suggesting free space.
                                    runCatching { client.saveDraft(context, bytes) }
                                        .onSuccess { onSaved(it) }
                                        .onFailure { error.value = "This pitch couldn't be saved. Free space and try again." }
                                    // Cleared whether or not the save succeeded, so the button can
                                    // be tried again.
                                    busy.value = false
                                }
                            },
                            enabled = !busy.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Save") }
                    }
                    // Advice shows at the bottom in both modes, so a review stays visible in
                    // preview until a body edit clears it.
                    advice.value?.let { Text(it, color = PitchColors.body) }
                }
    }

}
