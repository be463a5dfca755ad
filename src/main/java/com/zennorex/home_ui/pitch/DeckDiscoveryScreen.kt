/*
 * Draws the DECKS page from the given decks and passed ids. The only state it keeps is each card's
 * drag offset, and every action goes out through the callbacks. Decks split into waiting and
 * passed by passedIds. The selected waiting deck, or else the first one, is shown as a swipe card;
 * the other waiting decks appear as buttons that select them, and passed decks appear as rows with
 * Restore and Delete. DeckSwipeCard turns a horizontal drag into a pass or support through gesture
 * handler objects that share one drag state.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * The DECKS page: received decks one card at a time (drag right supports, left passes), the other
 * decks to pick from, the passed ones to restore or delete, and the links to the other pages.
 */
@Composable
internal fun DeckDiscoveryScreen(
    selectedId: String?,
    onSelect: (String) -> Unit,
    onOpen: (DemoPitchDeck) -> Unit,
    decks: List<DemoPitchDeck>,
    isSaved: Boolean,
    passedIds: Set<String>,
    onPass: (DemoPitchDeck) -> Unit,
    onSupport: (DemoPitchDeck) -> Unit,
    onDelete: (DemoPitchDeck) -> Unit,
    onClearReceived: () -> Unit,
    onRestore: (DemoPitchDeck) -> Unit,
    onBeam: () -> Unit,
    onContacts: () -> Unit,
    onInbox: () -> Unit,
    onShareDeck: (DemoPitchDeck) -> Unit,
    onCreatePitch: () -> Unit,
    onLoadSamples: () -> Unit,
    sampleStatus: String?,
    samplesBusy: Boolean,
) {
    val waiting = decks.filter { it.id !in passedIds }
    val passed = decks.filter { it.id in passedIds }
    // A selectedId that is null, passed or unknown falls back to the first waiting deck. For
    // example, with waiting decks [A, B] and the id of a passed deck selected, A is shown.
    val deck = waiting.firstOrNull { it.id == selectedId } ?: waiting.firstOrNull()
    Column(Modifier.fillMaxSize().background(PitchColors.background)) {
        // Clearing is enabled only when there are decks and no demo load is running.
        DiscoveryHeader("DECKS", "Delete Contact Decks", decks.isNotEmpty() && !samplesBusy, onClearReceived, onLoadSamples)
        if (samplesBusy) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text(sampleStatus.orEmpty(), Modifier.weight(1f), PitchColors.muted, fontSize = 12.sp)
                    TextButton(onInbox) { Text("Inbox", color = PitchColors.accent) }
                }
            }
            item {
                // The key gives each deck its own card state, so the drag offset starts at zero
                // for the next deck instead of carrying over.
                if (deck == null) Text("No decks to review. Add the demo pitches, scan a QR code or beam one.", color = PitchColors.muted)
                else key(deck.id) { DeckSwipeCard(deck, isSaved, onOpen, onPass, onSupport, onShareDeck, onDelete) }
            }
            // Each other waiting deck becomes a button that only changes the selection; the card
            // above then switches to that deck.
            waiting.filter { it.id != deck?.id }.forEach { other ->
                item { OutlinedButton({ onSelect(other.id) }, Modifier.fillMaxWidth()) { Text("${other.name} · ${other.founderName}") } }
            }
            // The passed header and rows appear only when at least one deck has been passed.
            if (passed.isNotEmpty()) item { Text("PASSED (${passed.size})", color = PitchColors.muted) }
            passed.forEach { gone ->
                item {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(gone.name, Modifier.weight(1f), PitchColors.muted)
                        TextButton({ onRestore(gone) }) { Text("Restore") }
                        TextButton({ onDelete(gone) }) { Text("Delete", color = PitchColors.pink) }
                    }
                }
            }
            item { TextButton(onCreatePitch) { Text("Create or choose my pitch", color = PitchColors.accent) } }
        }
        // The DECKS tab gets an empty action because this page is DECKS.
        DiscoveryNavigation("DECKS", onBeam, {}, onContacts, onCreatePitch)
    }
}

/** One deck as a card; a drag past a quarter of its width supports (right) or passes (left). */
@Composable
private fun DeckSwipeCard(
    deck: DemoPitchDeck,
    isSaved: Boolean,
    onOpen: (DemoPitchDeck) -> Unit,
    onPass: (DemoPitchDeck) -> Unit,
    onSupport: (DemoPitchDeck) -> Unit,
    onShare: (DemoPitchDeck) -> Unit,
    onDelete: (DemoPitchDeck) -> Unit,
) {
    // Horizontal offset in pixels. The drag handlers change it and the offset modifier below
    // applies it.
    val drag = remember { mutableStateOf(0f) }
    // rememberUpdatedState keeps the latest deck and callbacks reachable from the gesture
    // coroutine, which restarts only when the deck id changes.
    val pass = rememberUpdatedState { onPass(deck) }
    val support = rememberUpdatedState { onSupport(deck) }
    Column(
        Modifier.fillMaxWidth()
            .offset { IntOffset(drag.value.roundToInt(), 0) }
            .pointerInput(deck.id) {
                // The four handlers fill onDragStart, onDragEnd, onDragCancel and
                // onHorizontalDrag, in that order. The threshold is a quarter of the card width in
                // pixels, for example 240 for a 960-pixel card.
                detectHorizontalDragGestures(ResetDragOnPress(drag), SettleDrag(size.width * 0.25f, drag, pass, support), ResetDrag(drag), AccumulateDrag(drag))
            }
            .background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A saved deck gets a marker added to its category line.
        Text(if (isSaved) "${deck.category} · SAVED ON THIS PHONE" else deck.category, color = PitchColors.accent, fontSize = 12.sp)
        Text(deck.name, color = PitchColors.ink, fontSize = 26.sp)
        Text("${deck.founderName} · ${deck.founderRole}", color = PitchColors.muted)
        Text(deck.hook, color = PitchColors.body)
        Text("${deck.slides.size} slides · raising ${deck.raising}", color = PitchColors.muted, fontSize = 12.sp)
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            // The buttons repeat the drag's pass and support, and add open, share and delete.
            TextButton({ onPass(deck) }) { Text("Pass", color = PitchColors.pink) }
            TextButton({ onOpen(deck) }) { Text("Open", color = PitchColors.accent) }
            TextButton({ onSupport(deck) }) { Text("Support", color = PitchColors.success) }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            TextButton({ onShare(deck) }) { Text("Share") }
            TextButton({ onDelete(deck) }) { Text("Delete", color = PitchColors.muted) }
        }
    }
}
