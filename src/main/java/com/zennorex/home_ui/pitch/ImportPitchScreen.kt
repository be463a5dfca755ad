/*
 * Compose screen where the user previews, saves, picks a default, registers and sends pitch decks,
 * and receives sharing links from the clipboard. All screen state lives in remembered MutableState
 * holders inside ImportPitchScreen. The top-level helpers get those holders and write to them from
 * coroutines on the screen's scope, doing disk and network work on Dispatchers.IO. A picked file
 * is read and decoded into a pending byte array plus a preview, and saving moves it into the
 * stores and reloads the list. Registering uploads the stored bytes and records the hosted link;
 * while editingVideo is set with a preview, the video editor replaces the whole screen.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * initialId picks the deck previewed after loading, falling back to the active id when null.
 * startInVideoEditor opens the editor only if that lookup finds a deck. onSend gets the deck id
 * after it has been made active. onCreatePitch gets the preview id, else the active id, else an
 * empty string.
 */
@Composable
fun ImportPitchScreen(
    onBack: () -> Unit,
    initialId: String? = null,
    startInVideoEditor: Boolean = false,
    onSend: (String) -> Unit,
    onVideoSaved: () -> Unit = {},
    onCreatePitch: (String) -> Unit = {},
    bottomBar: @Composable () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Both stores are remembered, so they are built once while the screen stays in composition
    // rather than on every recomposition.
    val store = remember { ImportedPitchStore(context) }
    val mine = remember { MyPitchStore(context) }
    // The state holders are handed to the helpers that update them.
    val activeIdState = remember { mutableStateOf(mine.activeId) }
    val activeId by activeIdState
    val savedState = remember { mutableStateOf(listOf<DemoPitchDeck>()) }
    var saved by savedState
    var editingVideo by remember { mutableStateOf(false) }
    val previewState = remember { mutableStateOf<DemoPitchDeck?>(null) }
    var preview by previewState
    val pendingState = remember { mutableStateOf<ByteArray?>(null) }
    var pending by pendingState
    // registerDeck reads the key "link:<deck id>" from these preferences before it falls back to
    // the uploaded link.
    val hosting = remember { context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE) }
    val publishedLinkState = remember { mutableStateOf<String?>(null) }
    var publishedLink by publishedLinkState
    // Runs again whenever the previewed deck id changes. The link is null when nothing is
    // previewed or no link was saved for that id, and that null decides whether Send or Register
    // is shown below.
    LaunchedEffect(preview?.id) { publishedLink = preview?.id?.let { pitchId -> HostedPitchConfig.savedLink(context, pitchId)?.url } }
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val slideIndexState = remember { mutableStateOf(0) }
    var slideIndex by slideIndexState
    // Keyed on initialId, so it runs on first composition and again whenever initialId changes.
    // activeId is read when the effect starts. For example, with initialId null and active id "a",
    // deck "a" is previewed if it is saved; otherwise preview becomes null.
    LaunchedEffect(initialId) {
        saved = withContext(Dispatchers.IO) { loadSavedPitches(mine, store) }
        preview = saved.firstOrNull { it.id == (initialId ?: activeId) }
        slideIndex = 0
        editingVideo = startInVideoEditor && preview != null
    }
    // OpenDocument hands back null when the user cancels, and then nothing is launched.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importPitchFile(busyState, messageState, context, it, pendingState, previewState, slideIndexState) } }
    }
    val cyan = PitchColors.accent
    val font = FontFamily(Font(R.font.space_grotesk))

    // The editor takes over the whole screen, and the early return skips the scaffold. source
    // prefers the unsaved pending bytes, so a preview can be edited before saving; otherwise it
    // reads the stored copy by id.
    if (editingVideo && preview != null) {
        val deck = preview!!
        PitchVideoEditor(
            deck = deck,
            source = { pending ?: store.readBytes(deck.id) },
            onSave = { bytes ->
                withContext(Dispatchers.IO) { saveVideoBytes(context, bytes) }
                pending = null; editingVideo = false; onVideoSaved()
            },
            onClose = { editingVideo = false }
        )
        return
    }
    Scaffold(
        topBar = { TopAppBar(title = { ImportPitchTitle(font) }, navigationIcon = { ImportPitchNavigation(onBack, cyan) }, backgroundColor = PitchColors.night) },
        bottomBar = bottomBar,
        backgroundColor = PitchColors.background
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Disabled while busy, like every action button here, so no second job starts before
            // the current one finishes.
            OutlinedButton(onClick = { createPitch(onCreatePitch, preview, activeId) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { ChooseDefaultLabel(preview, activeId) }
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth()); message?.let { Text(it, color = cyan) }
            preview?.let { deck ->
                Text(deck.name, fontSize = 24.sp, fontFamily = font)
                Text("${deck.category} · ${deck.slides.size} slides · ${deck.founderName}")
                // Owner controls appear only for a deck already saved as one of mine that is not
                // being shown as an unsaved preview.
                if (pending == null && deck.id in mine.ownedIds) {
                    Text(if (activeId == deck.id) "YOUR DEFAULT PITCH TO SEND" else "SAVED IN MY PITCHES", color = cyan)
                    if (activeId != deck.id) OutlinedButton(onClick = { makeDefaultPitch(scope, deck, mine, activeIdState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Make this my default pitch") }
                    Text(if (publishedLink != null) "Saved on this phone · Registered on the server" else "Saved on this phone · Register to share by tap")
                    // Sending is offered only once a hosted link exists; until then the Register
                    // button below takes its place.
                    if (publishedLink != null) OutlinedButton(onClick = { shareDeck(scope, deck, onSend, mine, activeIdState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Send this pitch") }
                    if (publishedLink == null) Button(onClick = { registerDeck(scope, hosting, deck, busyState, messageState, store, context, publishedLinkState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { RegisterLabel(publishedLink) }
                }
                OutlinedButton(onClick = { editingVideo = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { PreviewLabel(deck) }
                if (deck.videoURL != null) PitchVideoSection(deck)
                Text(deck.hook)
                deck.businessCard.email?.let { Text(it) }
                deck.businessCard.website?.let { Text(it) }
                // The index is clamped to the deck's slides. coerceIn throws on an empty range, so
                // every deck shown here must have at least one slide.
                val slide = deck.slides[slideIndex.coerceIn(deck.slides.indices)]
                Column(Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("SLIDE ${slideIndex + 1} / ${deck.slides.size}", color = cyan)
                    Text(slide.title, fontSize = 22.sp, fontFamily = font)
                    Text(slide.body, lineHeight = 24.sp)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The Previous and Next buttons keep the index between 0 and lastIndex for the
                    // current deck, and switching decks resets it to 0.
                    TextButton(onClick = { slideIndex -= 1 }, enabled = slideIndex > 0) { Text("Previous") }
                    TextButton(onClick = { slideIndex += 1 }, enabled = slideIndex < deck.slides.lastIndex) { Text("Next") }
                }
                // Shown only while a picked file is previewed but not yet stored.
                if (pending != null) Button(onClick = { useLocalCopy(scope, pendingState, mine, busyState, context, activeIdState, store, savedState, messageState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Save on this phone") }
            }
            Text("MY PITCHES (${saved.size})", color = cyan)
            Text("Received decks stay in Received. Your selected pitch stays here and is remembered for your next tap.")
            if (saved.isEmpty()) Text("Your imported pitches will appear here.")
            saved.forEach { item ->
                OutlinedButton(onClick = { preview = item; pending = null; slideIndex = 0; message = null }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { SavedPitchLabel(item) }
            }
            Text("Bring your pitch with you", fontSize = 26.sp, fontFamily = font)
            Text("Choose a PitchSwipe HTML deck. Preview it, then save it on this phone to read offline.")
            // Any MIME type is accepted; ImportedPitchCodec.decode decides whether the file is a
            // deck.
            Button(onClick = { picker.launch(arrayOf("*/*")) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Choose HTML file") }
            OutlinedButton(onClick = { importFromClipboard(scope, clipboard, context, messageState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Paste link from clipboard") }
            Text("Use the PitchSwipe template when creating your file. Publish when you want to share. Receiving a new file needs an internet connection; saved decks open offline.", color = PitchColors.muted)
        }
    }
}

@Composable
private fun ImportPitchTitle(font: FontFamily) {
    Column {
        Text(
            text = "My decks",
            fontFamily = font,
        )
        Text(
            text = "Choose what you send",
            fontSize = 12.sp,
            color = PitchColors.muted,
        )
    }
}

@Composable
private fun ImportPitchNavigation(onBack: () -> Unit, cyan: Color) {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null, tint = cyan)
    }
}

@Composable
private fun ChooseDefaultLabel(deck: DemoPitchDeck?, activeId: String?) {
    Text(if (activeId == deck?.id) "Open my chosen pitch" else "Choose which one I will send")
}

@Composable
private fun RegisterLabel(publishedLink: String?) {
    Text(if (publishedLink == null) "Register and get link" else "Registered")
}

@Composable
private fun PreviewLabel(deck: DemoPitchDeck) {
    Text(if (deck.videoURL == null) "Preview and add video" else "Preview and change video")
}

@Composable
private fun SavedPitchLabel(item: DemoPitchDeck) {
    Text(item.name)
}

/**
 * Runs on Dispatchers.IO from the load effect.
 */
private fun loadSavedPitches(mine: MyPitchStore, store: ImportedPitchStore): List<DemoPitchDeck> = mine.load(store)

/** Reads the picked file and previews it; nothing is stored until it is saved. */
private suspend fun importPitchFile(
    busyState: MutableState<Boolean>,
    messageState: MutableState<String?>,
    context: Context,
    uri: Uri,
    pendingState: MutableState<ByteArray?>,
    previewState: MutableState<DemoPitchDeck?>,
    slideIndexState: MutableState<Int>,
) {
    // Busy is set before reading, so every button is disabled until the finally block clears it.
    busyState.value = true
    messageState.value = null
    try {
        val bytes = withContext(Dispatchers.IO) {
            val input = context.contentResolver.openInputStream(uri) ?: error("The file could not be opened.")
            // One byte past the limit is enough for the codec to refuse the file.
            input.use { stream -> stream.readNBytes(1_048_577) }
        }
        // Decoding runs on Dispatchers.Default. If it throws, pending and preview keep their old
        // values and only the message changes.
        val deck = withContext(Dispatchers.Default) { ImportedPitchCodec.decode(bytes) }
        // Pending is set together with the preview, so the "Save on this phone" button appears for
        // this deck.
        pendingState.value = bytes
        previewState.value = deck
        slideIndexState.value = 0
        messageState.value = "Preview ready. Save it on this phone to keep it."
    } catch (failure: Exception) {
        // A failure without a message text falls back to a generic line.
        messageState.value = failure.message ?: "This file is not a PitchSwipe deck."
    } finally {
        busyState.value = false
    }
}

/** Publishes the deck the video editor changed; it becomes my active pitch. */
private fun saveVideoBytes(context: Context, bytes: ByteArray) = NativeVideoPublisher(context).save(bytes)

/**
 * When there is no preview and no active id, the callback receives an empty string.
 */
private fun createPitch(onCreatePitch: (String) -> Unit, preview: DemoPitchDeck?, activeId: String?) =
    onCreatePitch(preview?.id ?: activeId.orEmpty())

private fun makeDefaultPitch(scope: CoroutineScope, deck: DemoPitchDeck, mine: MyPitchStore, activeIdState: MutableState<String?>) {
    scope.launch {
        // runCatching swallows a failed selection. The active id is still read back from the
        // store, so the UI shows whatever the store actually holds.
        runCatching { withContext(Dispatchers.IO) { mine.selectActive(deck.id) } }
        activeIdState.value = mine.activeId
    }
}

/** The pitch sent is my active one, so sending makes this deck active first. */
private fun shareDeck(scope: CoroutineScope, deck: DemoPitchDeck, onSend: (String) -> Unit, mine: MyPitchStore, activeIdState: MutableState<String?>) {
    scope.launch {
        // The deck is made active before onSend runs. If selectActive throws, onSend is never
        // called.
        withContext(Dispatchers.IO) { mine.selectActive(deck.id) }
        activeIdState.value = mine.activeId
        onSend(deck.id)
    }
}

/** Uploads the stored deck under my profile and keeps its hosted link. */
private fun registerDeck(
    scope: CoroutineScope,
    hosting: SharedPreferences,
    deck: DemoPitchDeck,
    busyState: MutableState<Boolean>,
    messageState: MutableState<String?>,
    store: ImportedPitchStore,
    context: Context,
    publishedLinkState: MutableState<String?>,
) {
    // Busy and the message are set synchronously before the coroutine starts, so the buttons are
    // disabled on the next recomposition.
    busyState.value = true
    messageState.value = null
    scope.launch {
        try {
            val link = withContext(Dispatchers.IO) {
                // Without a stored credential the error text becomes the on-screen message and
                // nothing is uploaded.
                val credential = RegistrationStore(context).credentialOrNull() ?: error("Register before publishing your pitch.")
                // The upload reads the deck's stored bytes by id, so the deck must already be
                // saved. The returned url is saved for this deck id before the block returns.
                ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(store.readBytes(deck.id), credential.token, credential.id)
                    .also { HostedPitchConfig.saveLink(context, deck.id, it.url) }
            }
            // The value stored under "link:<id>" in the hosting preferences wins; the url from
            // this upload is used only when that key is missing.
            publishedLinkState.value = hosting.getString("link:${deck.id}", null) ?: link.url
            messageState.value = "Registered on the server."
        } catch (failure: Exception) {
            messageState.value = failure.message ?: "Could not register this pitch."
        } finally {
            busyState.value = false
        }
    }
}

/** Stores the previewed file as one of my pitches. */
private fun useLocalCopy(
    scope: CoroutineScope,
    pendingState: MutableState<ByteArray?>,
    mine: MyPitchStore,
    busyState: MutableState<Boolean>,
    context: Context,
    activeIdState: MutableState<String?>,
    store: ImportedPitchStore,
    savedState: MutableState<List<DemoPitchDeck>>,
    messageState: MutableState<String?>,
) {
    // With nothing pending this is a no-op, and busy is never set.
    val bytes = pendingState.value ?: return
    busyState.value = true
    scope.launch {
        try {
            // Importing, marking the deck as owned and reloading the list share one IO block, so
            // the new list already contains the saved deck.
            savedState.value = withContext(Dispatchers.IO) {
                mine.saveOwned(store.importDeck(bytes).id)
                mine.load(store)
            }
            // The active id is read back from the store after saving, so the UI follows whatever
            // the store now reports.
            activeIdState.value = mine.activeId
            // Pending is cleared only on success, so after a failed save the preview and its save
            // button stay.
            pendingState.value = null
            messageState.value = "Saved on this phone."
        } catch (failure: Exception) {
            messageState.value = failure.message ?: "Could not save this pitch."
        } finally {
            busyState.value = false
        }
    }
}

/** Receives the share link on the clipboard: its pitch goes to Decks and its contact to Contacts. */
private fun importFromClipboard(scope: CoroutineScope, clipboard: ClipboardManager, context: Context, messageState: MutableState<String?>) {
    // The clipboard text goes through SharingClient.sharedText. If there is no text or it yields
    // null, a hint is shown and no coroutine starts.
    val link = clipboard.getText()?.text?.let(SharingClient::sharedText) ?: run {
        messageState.value = "Copy a PitchSwipe sharing link first."
        return
    }
    messageState.value = null
    scope.launch {
        // The message gets the value of the whole try expression: the success line, or the failure
        // text.
        messageState.value = try {
            // The redeemed bundle is saved with the same client before the result is used.
            val bundle = withContext(Dispatchers.IO) { SharingClient(context).let { client -> client.redeem(link).also(client::save) } }
            // A bundle with a deck reports the deck's name; otherwise it reports the profile's
            // name as a saved contact.
            if (bundle.deck != null) "${bundle.deck.name} saved in Decks." else "${bundle.profile.name} saved in Contacts."
        } catch (failure: Exception) {
            failure.message ?: "Could not receive this link."
        }
    }
}
