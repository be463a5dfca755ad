/*
 * Two Compose screens for in-app sharing, both using a ShareInboxClient built from the stored
 * registration credential: a dialog that sends a share request for a pitch deck or a contact, and
 * a screen that lists incoming requests and accepts or declines them. The dialog moves through
 * string stages "choice", "recipient", "confirm" and "sent". It first asks the client who owns the
 * item, then lets the user pick a registered contact, then sends. The inbox screen polls the
 * client, keyed on a generation counter that refresh, lifecycle events and finished actions bump
 * to restart loading. Both run client calls on Dispatchers.IO and drop the results once an active
 * flag is cleared on disposal.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The shared kind is "pitch" whenever deck is non-null and "contact" otherwise. contacts is the
 * pool that recipients are picked from. Without a stored credential, client stays null and the
 * in-app path only shows an error.
 */
@Composable
fun ShareInvitationFlow(deck: DemoPitchDeck?, contact: PitchContact?, contacts: List<PitchContact>, onExternal: () -> Unit, onClose: () -> Unit) {
    val ctx = LocalContext.current; val credential = remember { RegistrationStore(ctx).credentialOrNull() }; val client = remember { credential?.let { ShareInboxClient(ctx, it) } }; val scope = rememberCoroutineScope()
    // stage drives which buttons and text appear. owner holds the id returned by ownerId; it is
    // passed on to send, and both it and the user's own credential id are left out of the
    // recipient list.
    var stage by remember { mutableStateOf("choice") }; var owner by remember { mutableStateOf<String?>(null) }; var recipient by remember { mutableStateOf<PitchContact?>(null) }; var busy by remember { mutableStateOf(false) }; var error by remember { mutableStateOf<String?>(null) }
    // Cleared on disposal so that coroutines launched from this dialog stop writing state after it
    // has closed.
    var active by remember { mutableStateOf(true) }; DisposableEffect(Unit) { onDispose { active = false } }
    // Recomputed only when the deck id changes. It is null for a contact share or when the deck
    // has no saved hosted link.
    val kind = if (deck != null) "pitch" else "contact"; val selectedHash = remember(deck?.id) { deck?.let { HostedPitchConfig.savedLink(ctx, it.id)?.sha256 } }
    // Tapping outside closes the dialog only while no request is in flight.
    AlertDialog(onDismissRequest = { if (!busy) onClose() }, confirmButton = { if (stage == "confirm") TextButton({
            val target = recipient; if (client != null && target != null) { busy = true; error = null
                // Recipient ids carry a "profile:" prefix, and the client receives the bare id, so
                // "profile:abc" is sent as "abc".
                scope.launch { val result = runCatching { withContext(Dispatchers.IO) { client.send(target.id.removePrefix("profile:"), owner, kind, selectedHash) } }
                    // On failure the stage stays "confirm", so pressing Send again retries with
                    // the same recipient and owner.
                    if (!active) return@launch; busy = false; if (result.isSuccess) stage = "sent" else error = "Request failed. Try again." } } }, enabled = !busy) { Text(if (busy) "Sending…" else "Send") } else TextButton(onClose, enabled = !busy) { Text(if (stage == "sent") "Done" else "Cancel") } },
        dismissButton = { if (stage == "confirm") TextButton({ stage = "choice" }, enabled = !busy) { Text("Back") } }, title = { Text(if (stage == "sent") "Request sent" else "Share " + if (deck != null) "pitch + contact" else "contact") },
        text = { Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // client is built from credential, so both are null together when the user has not
            // registered.
            when (stage) { "choice" -> { Text("Send an in-app request, or share the existing link."); Button({ if (client == null || credential == null) error = "Register before sending in-app requests." else { busy = true; error = null
                    // Resolve who owns the shared item before a recipient can be chosen
                    scope.launch { val result = runCatching { withContext(Dispatchers.IO) { client.ownerId(deck?.let { HostedPitchConfig.savedLink(ctx, it.id) }, contact) } }
                        // Until the owner lookup succeeds the dialog stays on "choice"; a failure
                        // only shows the error and leaves the buttons enabled again.
                        if (!active) return@launch; busy = false; result.onSuccess { owner = it; stage = "recipient" }.onFailure { error = "Sharing permissions could not be checked." } } } }, Modifier.fillMaxWidth(), enabled = !busy) { Text("Request in app") }; OutlinedButton(onExternal, Modifier.fillMaxWidth(), enabled = !busy) { Text("Share link") } }
                "sent" -> Text("${recipient?.name} can find your request in Contacts → Inbox.")
                "recipient" -> { Text("Choose a contact. Nothing is added to their collection until they accept."); val choices = contacts.filter { it.id.startsWith("profile:") && ProfileProtocol.validId(it.id.removePrefix("profile:")) && it.id.removePrefix("profile:") !in listOf(credential?.id, owner) }; if (choices.isEmpty()) Text("No registered recipients yet. Receive someone's contact with Scan first."); choices.forEach { OutlinedButton({ recipient=it; stage="confirm" }, Modifier.fillMaxWidth()) { Text(it.name) } } }
                "confirm" -> Text("Send ${deck?.name ?: contact?.name ?: ""} to ${recipient?.name}? They can accept or decline. The owner's sharing permissions are checked first.")
            }; error?.let { Text(it, color=PitchColors.pink) } } })
}

/**
 * Each request row shows senderName, ownerName, kind and state. Pending rows offer Accept and
 * Decline, accepted rows offer Save, and any other state shows no actions.
 */
@Composable
fun ShareInboxScreen(onClose: () -> Unit, onSaved: () -> Unit) {
    // generation counts load cycles; changing it restarts the polling LaunchedEffect below and
    // cancels the previous run.
    val ctx = LocalContext.current; val credential = remember { RegistrationStore(ctx).credentialOrNull() }; val client = remember { credential?.let { ShareInboxClient(ctx, it) } }; val scope = rememberCoroutineScope(); val lifecycle = LocalLifecycleOwner.current.lifecycle; var active by remember { mutableStateOf(true) }; var generation by remember { mutableStateOf(0) }; var listing by remember { mutableStateOf<JSONObject?>(null) }; var busy by remember { mutableStateOf(false) }; var error by remember { mutableStateOf<String?>(null) }; var notice by remember { mutableStateOf<String?>(null) }
    val mono = FontFamily(Font(com.zennorex.home_ui.R.font.jetbrains_mono)); val headline = FontFamily(Font(com.zennorex.home_ui.R.font.space_grotesk))
    // Every lifecycle event, including the catch-up events delivered when the observer is added,
    // marks the screen active, clears the listing and busy flag, and bumps generation, which
    // reloads the inbox. On dispose the bump makes any running loop see a stale generation.
    DisposableEffect(lifecycle) { val observer = LifecycleEventObserver { _, _ -> active=true; generation++; listing=null; busy=false }; lifecycle.addObserver(observer); onDispose { lifecycle.removeObserver(observer); active=false; generation++ } }
    // Polls the inbox every minute until the generation changes or the screen goes inactive
    LaunchedEffect(generation) { if (active && client != null) { val requestGeneration = generation; while (active && generation == requestGeneration) { val result = runCatching { withContext(Dispatchers.IO) { client.inbox() } }; if (result.isSuccess && active && generation == requestGeneration && client.current()) { listing = result.getOrNull(); error = null }; if (result.isFailure && active && generation == requestGeneration) error = "Inbox unavailable. Refresh to retry."; delay(60_000) } } }
    // The top bar holds only Back and the title; all other controls live in the scrolling column.
    Scaffold(topBar = { Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.Top) { TextButton(onClose) { Text("Back", fontFamily = mono) }; Text("SHARING INBOX", color = PitchColors.ink, fontFamily = headline, fontSize = 22.sp, modifier = Modifier.padding(top = 8.dp)) } }, backgroundColor = PitchColors.background) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Requests from people you know. Accept to add the contact and included pitch.", color = PitchColors.muted)
            // Bumping generation cancels the current poll and starts a new one that fetches
            // immediately instead of waiting out the minute.
            TextButton({ generation++ }, enabled = !busy) { Text("Refresh", fontFamily=mono) }
            error?.let { Text(it, color=PitchColors.pink) }; notice?.let { Text(it, color=PitchColors.accent) }
            // A missing or empty "requests" array shows the empty message, and the loop below then
            // runs zero times.
            val rows = listing?.optJSONArray("requests"); if (rows == null || rows.length() == 0) Text("No sharing requests.", color=PitchColors.muted)
            for (i in 0 until (rows?.length() ?: 0)) {
                // org.json getString throws if a key is absent, so every request is expected to
                // carry state, senderName, ownerName and kind.
                val req = rows!!.getJSONObject(i); val state = req.getString("state")
                Column(Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(req.getString("senderName"), color=PitchColors.accent, fontFamily=mono)
                    Text(req.getString("ownerName"), color=PitchColors.ink, fontFamily=headline, fontSize=22.sp)
                    Text((if (req.getString("kind")=="pitch") "PITCH + CONTACT" else "CONTACT") + " · " + state.uppercase(), color=PitchColors.muted, fontFamily=mono, fontSize=11.sp)
                    // The whole request JSON object is handed to accept, so the client gets every
                    // field the inbox returned for that row.
                    Row { if (state in listOf("pending","accepted")) TextButton({ if (client != null) { busy = true; error = null; notice = null
                            scope.launch { val result = runCatching { withContext(Dispatchers.IO) { client.accept(req) } }
                                if (!active) return@launch; busy = false
                                // Clearing listing and bumping generation forces a fresh fetch, so
                                // the row shows its new state instead of the stale one.
                                result.onSuccess { notice = "Saved to your collection."; onSaved(); listing = null; generation++ }.onFailure { error = "Could not save. Try again." } } } }, enabled=!busy) { Text(if (state == "pending") "Accept" else "Save", fontFamily=mono) }
                        // Decline only appears for pending requests; accepted ones can be saved
                        // again but not declined.
                        if (state == "pending") TextButton({ if (client != null) { busy = true; error = null
                            scope.launch { val result = runCatching { withContext(Dispatchers.IO) { client.decline(req) } }
                                if (!active) return@launch; busy = false
                                // A successful decline sets no notice; the reload that follows
                                // updates or removes the row.
                                result.onSuccess { listing = null; generation++ }.onFailure { error = "Could not decline. Try again." } } } }, enabled=!busy) { Text("Decline", fontFamily=mono) } }
                }
            }
        }
    }
}
