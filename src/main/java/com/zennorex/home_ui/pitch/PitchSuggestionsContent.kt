/*
 * Renders the body of the pitch agent screen from MutableState objects owned by the caller,
 * switching on showSettings between an agent settings form and the list of saved suggestions. The
 * form writes each edit straight into those shared states, and its save button runs
 * client.configure, client.review and then possibly client.settings in one coroutine on scope,
 * storing the result in snapshot. The suggestion list is read entirely from snapshot's JSON:
 * "view" fetches a deck and hands it to onOpen through toDemoPitchDeck, while "save" and "dismiss"
 * call client.action and then raise generation. The busy flag is shared by both branches and
 * disables most controls while a call is running.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/** Scrollable body of the pitch suggestions screen: either the agent settings or the saved suggestions. */
internal class PitchSuggestionsContent(
    private val code: FontFamily,
    private val body: FontFamily,
    private val providerSettings: MutableState<Boolean>,
    private val interests: MutableState<String>,
    private val goals: MutableState<String>,
    private val enabled: MutableState<Boolean>,
    private val discovery: MutableState<Boolean>,
    private val exchange: MutableState<Boolean>,
    private val examples: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val generation: MutableState<Int>,
    private val snapshot: MutableState<JSONObject?>,
    private val expanded: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val providers: MutableState<List<AIProviderOption>>,
    private val provider: MutableState<String>,
    private val error: MutableState<String?>,
    private val client: PitchAgentClient,
    private val scope: CoroutineScope,
    private val local: EventPreferences,
    private val active: MutableState<Boolean>,
    private val heading: FontFamily,
    private val onOpen: (DemoPitchDeck) -> Unit
) {
    /**
     * The caller's inset is applied outside the scroll container, so the scrolling area stays
     * inside it, while the inner 16dp padding scrolls with the content.
     */
    @Composable
    operator fun invoke(inset: PaddingValues) {
		    Column(
		        Modifier
		            .fillMaxSize()
		            .padding(inset)
		            .verticalScroll(rememberScrollState())
		            .padding(16.dp),
		        verticalArrangement = Arrangement.spacedBy(14.dp)
		    ) {
		        if (showSettings.value) {
		            Text("PITCHSWIPE AGENT · AI", color = PitchColors.accent, fontSize = 12.sp, fontFamily = code)
		            Text("Find pitches worth reading while you are away. You choose what to open, save or dismiss.", color = PitchColors.body, fontFamily = body)
		            // Maps the server status to a label; a null snapshot or a missing key gives an
		            // empty string from optString, so both fall through to NOT LOADED.
		            Text(when (snapshot.value?.optString("status")) { "scheduled" -> "SCHEDULED · Checks about every 20 minutes"; "reviewing" -> "REVIEWING AN APPROVED PITCH"; "error" -> "LAST REVIEW FAILED · Your saved suggestions are available."; "needs_configuration" -> "SETUP NEEDED · No saved or server AI provider is available. No reviews are running."; "paused" -> "PAUSED"; else -> "NOT LOADED" }, color = PitchColors.accent, fontSize = 12.sp, fontFamily = code)
		            Box {
		                // The menu can't open while busy or with no providers; if provider.value
		                // matches no option id, for example an empty string, the button shows the
		                // fallback prompt.
		                OutlinedButton({ expanded.value = !expanded.value }, Modifier.fillMaxWidth(), enabled = !busy.value && providers.value.isNotEmpty()) {
		                    Text(providers.value.firstOrNull { it.id == provider.value }?.displayLabel ?: "Select a configured AI provider")
		                }
		                DropdownMenu(expanded.value, { expanded.value = false }) {
		                    // Choosing an item stores only its id in provider and closes the menu.
		                    providers.value.forEach { item -> DropdownMenuItem({ provider.value = item.id; expanded.value = false }) { Text(item.displayLabel) } }
		                }
		            }
		            // Only sets the providerSettings flag; this class draws nothing for it.
		            OutlinedButton({ providerSettings.value = true }, Modifier.fillMaxWidth(), enabled = !busy.value) {
		                Text("CONFIGURE OR REMOVE LOCAL PROVIDER KEY", fontFamily = code, fontSize = 11.sp)
		            }
		            // Text edits go into shared state only; nothing reaches the server until the
		            // save button below.
		            OutlinedTextField(interests.value, { interests.value = it }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Interests, comma separated") })
		            OutlinedTextField(goals.value, { goals.value = it }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Your goals") })
		            // Each toggle just updates its own state; the values are sent together in the
		            // configure call.
		            AgentSettingsOption(busy.value, enabled.value, "Enable scheduled reviews. Send approved pitch content and my interests to the selected AI provider; their processing policies apply.") { enabled.value = it }
		            AgentSettingsOption(busy.value, discovery.value, "Make my current pitch discoverable. Both pitch and contact sharing must also be enabled.") { discovery.value = it }
		            AgentSettingsOption(busy.value, exchange.value, "Allow my PitchSwipe agent to ask and answer questions with other opted-in agents using approved pitch content. Do not send my private interests or goals to the other account.") { exchange.value = it }
		            AgentSettingsOption(busy.value, examples.value, "Include clearly labeled fictional examples.") { examples.value = it }
		            Text("No API keys are stored here. No automatic votes, payments, connections or messages to people. Suggestions stay for up to 30 days.", color = PitchColors.muted, fontSize = 12.sp, fontFamily = body)
		            error.value?.let { Text(it, color = PitchColors.pink, fontFamily = body) }
		            Button(
		                onClick = {
		                    busy.value = true
		                    error.value = null
		                    scope.launch {
		                        try {
		                            // The steps run one after another in this coroutine, so the
		                            // review starts only after configure has returned. A null
		                            // result keeps the local toggle, so if the user switched
		                            // reviews on and the server confirms false, the switch turns
		                            // off, but with null it stays on.
		                            val confirmedEnabled = client.configure(enabled.value, discovery.value, examples.value, provider.value, interests.value, goals.value, exchange.value)
		                            enabled.value = confirmedEnabled ?: enabled.value
		                            val review = client.review(provider.value)
		                            // On an error status the review response itself becomes the
		                            // snapshot, so the status line above reads LAST REVIEW FAILED;
		                            // otherwise the settings are fetched again to show the new
		                            // state.
		                            snapshot.value = if (review.optString("status") == "error") review else client.settings()
		                            if (review.optString("status") == "error") error.value = "The review failed and counts were refunded."
		                        } catch (caught: Exception) {
		                            // Any failure shows its message or a fallback, and the finally
		                            // block clears busy on every path so the controls come back.
		                            error.value = caught.message ?: "The agent is not fully set up yet."
		                        } finally {
		                            busy.value = false
		                        }
		                    }
		                },
		                modifier = Modifier.fillMaxWidth().height(50.dp),
		                enabled = !busy.value && snapshot.value != null
		            ) {
		                // The spinner is composed only while busy is true.
		                busy.value.takeIf { it }?.let { CircularProgressIndicator(color = PitchColors.background, strokeWidth = 2.dp) }
		                Text("SAVE AND RUN REVIEW", fontFamily = code, modifier = Modifier.padding(start = 8.dp))
		            }
		        } else {
		            // The only control in this branch that opens the settings form.
		            OutlinedButton({ showSettings.value = true }, Modifier.fillMaxWidth()) {
		                Text("REVIEW SETTINGS FAIL CLOSED · NOT DEPLOYED ON THIS BACKEND", fontFamily = code, fontSize = 11.sp)
		            }
		            error.value?.let { Text(it, color = PitchColors.pink, fontFamily = body) }
		            // Raises the generation counter; the same increment follows a successful save
		            // or dismiss.
		            OutlinedButton({ generation.value += 1 }, Modifier.fillMaxWidth(), enabled = !busy.value) {
		                Text("REFRESH SAVED SUGGESTIONS", fontFamily = code, fontSize = 11.sp)
		            }
		            val suggestions = snapshot.value?.optJSONArray("suggestions")
		            // Counts rows that are not dismissed, or -1 when there is no suggestions
		            // array. With three rows and one dismissed the count is 2; with every row
		            // dismissed it is 0 and the empty message shows; -1 keeps that message hidden
		            // while the loading text is shown instead.
		            val activeSuggestions = suggestions?.let { rows -> (0 until rows.length()).count { index -> rows.getJSONObject(index).optString("state") != "dismissed" } } ?: -1
		            if (suggestions == null) Text("Loading suggestions…", color = PitchColors.muted, fontFamily = body)
		            if (activeSuggestions == 0) Text("No suggestions yet. Results appear after an enabled agent completes a review with a configured provider.", color = PitchColors.muted, fontFamily = body)
		            // orEmpty turns a missing array into an empty list, so nothing is drawn while
		            // loading.
		            suggestions?.let { rows -> (0 until rows.length()).map { index -> rows.getJSONObject(index) } }
		                ?.filterNot { it.optString("state") == "dismissed" }
		                .orEmpty()
		                .forEach { suggestion ->
		                    Column(Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
		                        Text(if (suggestion.optString("source") == "example") "FICTIONAL EXAMPLE" else "DISCOVERED PITCH", color = PitchColors.accent, fontSize = 11.sp, fontFamily = code)
		                        // title, review, state and the ids are read with get calls, which
		                        // throw JSONException when missing, while the other fields use opt
		                        // defaults.
		                        Text(suggestion.getString("title"), color = PitchColors.ink, fontSize = 21.sp, fontFamily = heading)
		                        val review = suggestion.getJSONObject("review")
		                        Text(review.optString("summary"), color = PitchColors.body, fontFamily = body)
		                        review.optJSONArray("reasons")?.let { reasons ->
		                            for (reasonIndex in 0 until reasons.length()) Text("• ${reasons.optString(reasonIndex)}", color = PitchColors.muted, fontSize = 13.sp, fontFamily = body)
		                        }
		                        // A missing exchangeStatus becomes "not_requested", shown as NOT
		                        // REQUESTED after underscores are replaced and the text is
		                        // upper-cased.
		                        Text("EXCHANGE · ${suggestion.optString("exchangeStatus", "not_requested").replace('_', ' ').uppercase()}", color = PitchColors.accent, fontSize = 11.sp, fontFamily = code)
		                        Text(suggestion.getString("state").uppercase(), color = PitchColors.accent, fontSize = 11.sp, fontFamily = code)
		                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
		                            // "view" only reads a snapshot and opens it, without setting
		                            // busy or refreshing. "save" and "dismiss" go through
		                            // client.action.
		                            listOf("view", "save", "dismiss").forEach { action ->
		                                TextButton({
		                                    // All three buttons are disabled while busy, even
		                                    // though view itself never sets busy.
		                                    when (action) {
		                                        "view" -> scope.launch {
		                                            try {
		                                                // The suggestion's snapshotId is fetched through the
		                                                // client, and its "deck" object is converted for the
		                                                // deck viewer.
		                                                val deck = suggestion.getString("snapshotId")
		                                                    .let { snapshotId -> client.snapshot(snapshotId) }
		                                                    .getJSONObject("deck")
		                                                    .toDemoPitchDeck()
		                                                onOpen(deck)
		                                            } catch (caught: CancellationException) {
		                                                // Cancellation is rethrown so a cancelled scope
		                                                // stops the coroutine instead of showing an error.
		                                                throw caught
		                                            } catch (caught: Exception) {
		                                                error.value = caught.message ?: "The pitch could not be opened."
		                                            }
		                                        }
		                                        else -> scope.launch {
		                                            // busy is set inside the coroutine rather than
		                                            // before launch, then cleared in finally.
		                                            busy.value = true
		                                            try {
		                                                client.action(suggestion.getString("id"), action)
		                                                // Runs only after client.action returns without
		                                                // throwing, so a failed action leaves generation
		                                                // unchanged.
		                                                generation.value += 1
		                                            } catch (caught: Exception) {
		                                                error.value = caught.message ?: "The action did not complete."
		                                            } finally {
		                                                busy.value = false
		                                            }
		                                        }
		                                    }
		                                }, enabled = !busy.value) { Text(action, fontFamily = code, fontSize = 11.sp) }
		                            }
		                        }
		                    }
		                }
		            // Passes the exchanges array, or null when the snapshot or its key is missing.
		            AgentDialogueSection(snapshot.value?.optJSONArray("exchanges"))
		        }
		    }
    }
}

// A suggested deck as the agent sends it: the deck file's fields, under the id the server gives the deck.
internal fun JSONObject.toDemoPitchDeck(): DemoPitchDeck {
    // founder and slides are required, and getJSONObject and getJSONArray throw if either is
    // absent; email and website are optional, and blank values become null.
    val founder = getJSONObject("founder")
    val slides = getJSONArray("slides")
    // The deck's id, title, category and summary fill id, name, category and hook; role, bio,
    // avatar, money fields and zeroed traction are fixed values, because the agent's deck supplies
    // none of them.
    return DemoPitchDeck(
        id = getString("id"), name = getString("title"), category = getString("category"), hook = getString("summary"),
        founderName = founder.getString("name"), founderRole = "Founder", founderBio = "Contact information supplied with this pitch.",
        avatarAsset = "founder.png", revenue = "Not provided", growth = "Not provided", raising = "Not provided",
        businessCard = FounderBusinessCard(email = founder.optString("email").ifBlank { null }, website = founder.optString("website").ifBlank { null }),
        traction = DemoDeckTraction(0, 0, 0, 0, DemoBackingAmounts(0L, 0L, 0L, 0L)),
        slides = (0 until slides.length()).map { i ->
            val slide = slides.getJSONObject(i)
            // A blank or missing section becomes a numbered label counted from 1, so the first
            // slide is "Slide 1"; every slide is tagged AI SUGGESTION and Not verified.
            DemoPitchSlide(slide.optString("section").ifBlank { "Slide ${i + 1}" }, slide.getString("title"), slide.getString("body"), "AI SUGGESTION", "Not verified")
        },
    )
}
