package com.zennorex.home_ui.pitch

import android.content.Context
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    // remember keeps one store instance per screen across recompositions.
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
    val hosting = remember { context.getSharedPreferences("pitchswipe_hosting", Context.MODE_PRIVATE) }
    val publishedLinkState = remember { mutableStateOf<String?>(null) }
    var publishedLink by publishedLinkState
    // This is keyed on the previewed deck id, so switching decks reloads its saved link. With no
    // preview, the link becomes null.
    LaunchedEffect(preview?.id) { publishedLink = preview?.id?.let { pitchId -> HostedPitchConfig.savedLink(context, pitchId)?.url } }
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val slideIndexState = remember { mutableStateOf(0) }
    var slideIndex by slideIndexState
    // This is keyed on initialId, so a new id reloads the list and reselects. Without an explicit
    // id, the active pitch is previewed. The video editor opens at start only if a matching deck
    // was found, otherwise the normal screen is shown.
    LaunchedEffect(initialId) {
        saved = withContext(Dispatchers.IO) { loadSavedPitches(mine, store) }
        preview = saved.firstOrNull { it.id == (initialId ?: activeId) }
        editingVideo = startInVideoEditor && preview != null
    }
    // A null uri means the picker was dismissed, and nothing happens. Import runs in the screen's
    // coroutine scope.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importPitchFile(busyState, messageState, context, it, pendingState, previewState, slideIndexState) } }
    }
    val cyan = PitchColors.accent
    val font = FontFamily(Font(R.font.space_grotesk))

    // The video editor replaces the whole screen, and the early return keeps the Scaffold out of
    // composition while it is open. It opens only when a deck is previewed.
    if (editingVideo && preview != null) {
        // The deck is captured once so the editor callbacks refer to the same deck for this
        // composition.
        val deck = preview!!
        PitchVideoEditor(
            deck = deck,
            existingBytes = { pending ?: store.readBytes(deck.id) },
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
            OutlinedButton(onClick = { createPitch(onCreatePitch, preview, activeId) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { ChooseDefaultLabel(preview, activeId) }
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth()); message?.let { Text(it, color = cyan) }
            preview?.let { deck ->
                Text(deck.name, fontSize = 24.sp, fontFamily = font)
                Text("${deck.category} · ${deck.slides.size} slides · ${deck.founderName}")
                // Owner controls are hidden while an unsaved import is pending, even if its id
                // matches an owned deck. The bytes on screen are not yet the stored ones.
                if (pending == null && deck.id in mine.ownedIds) {
                    Text(if (activeId == deck.id) "YOUR DEFAULT PITCH TO SEND" else "SAVED IN MY PITCHES", color = cyan)
                    if (activeId != deck.id) OutlinedButton(onClick = { makeDefaultPitch(scope, deck, mine, activeIdState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Make this my default pitch") }
                    Text(if (publishedLink != null) "Saved on this phone · Registered on the server" else "Saved on this phone · Register to share by tap")
                    // Sending is offered only once a link exists. Otherwise only registering is
                    // offered, so the two buttons never show together.
                    if (publishedLink != null) OutlinedButton(onClick = { shareDeck(scope, deck, onSend, mine, activeIdState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Send this pitch") }
                    if (publishedLink == null) Button(onClick = { registerDeck(scope, hosting, deck, busyState, messageState, store, context, publishedLinkState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { RegisterLabel(publishedLink) }
                }
                OutlinedButton(onClick = { editingVideo = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { PreviewLabel(deck) }
                if (deck.videoURL != null) PitchVideoSection(deck)
                Text(deck.hook)
                deck.businessCard.email?.let { Text(it) }
                deck.businessCard.website?.let { Text(it) }
                // The index is clamped because preview can change without slideIndex being reset,
                // for example when the initial load picks a deck. coerceIn throws on an empty
                // range, so every deck shown here must have at least one slide.
                val slide = deck.slides[slideIndex.coerceIn(deck.slides.indices)]
                Column(Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("SLIDE ${slideIndex + 1} / ${deck.slides.size}", color = cyan)
                    Text(slide.title, fontSize = 22.sp, fontFamily = font)
                    Text(slide.body, lineHeight = 24.sp)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Previous and Next are disabled at the ends, so slideIndex stays within 0 to
                    // lastIndex through these buttons.
                    TextButton(onClick = { slideIndex -= 1 }, enabled = slideIndex > 0) { Text("Previous") }
                    TextButton(onClick = { slideIndex += 1 }, enabled = slideIndex < deck.slides.lastIndex) { Text("Next") }
                }
                if (pending != null) Button(onClick = { useLocalCopy(scope, pendingState, mine, busyState, context, activeIdState, store, savedState, messageState) }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { Text("Save on this phone") }
            }
            Text("MY PITCHES (${saved.size})", color = cyan)
            Text("Received decks stay in Received. Your selected pitch stays here and is remembered for your next tap.")
            if (saved.isEmpty()) Text("Your imported pitches will appear here.")
            // Picking a saved deck drops any pending import, restarts at the first slide and
            // clears the last status message.
            saved.forEach { item ->
                OutlinedButton(onClick = { preview = item; pending = null; slideIndex = 0; message = null }, modifier = Modifier.fillMaxWidth(), enabled = !busy) { SavedPitchLabel(item) }
            }
            Text("Bring your pitch with you", fontSize = 26.sp, fontFamily = font)
            Text("Choose a PitchSwipe HTML deck. Preview it, then save it on this phone to read offline.")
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
