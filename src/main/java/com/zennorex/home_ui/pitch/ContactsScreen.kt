/*
 * ContactsScreen draws a scrollable list of saved pitch contacts inside a scaffold with a header
 * and a bottom navigation bar. All data arrives as parameters and every action leaves through a
 * callback. The only local state is which contact card is expanded, and it is kept across
 * configuration changes. Each card finds its decks by matching deck ids against the contact's
 * deckIds: the first match gets an open button, and an expanded card adds deduplicated details
 * with copy buttons, a share button and open buttons when several decks match. An empty list shows
 * prompts to scan a QR code or load samples instead.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Slideshow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/**
 * The sample and inbox parameters have defaults, so callers that omit them get no-op callbacks, no
 * sample status, no progress bar and no inbox badge.
 */
@Composable
fun ContactsScreen(
    contacts: List<PitchContact>,
    decks: List<DemoPitchDeck>,
    syncStatus: String,
    onRetrySync: () -> Unit,
    onOpenDeck: (DemoPitchDeck) -> Unit,
    onClearContacts: () -> Unit,
    onShareContact: (PitchContact) -> Unit,
    onBeam: () -> Unit,
    onDecks: () -> Unit,
    onMyPitch: () -> Unit,
    onLoadSamples: () -> Unit = {},
    sampleStatus: String? = null,
    samplesBusy: Boolean = false,
    inboxPending: Int = 0,
    onInbox: () -> Unit = {},
) {
    val cyan = PitchColors.accent
    val white = PitchColors.ink
    val quiet = PitchColors.muted
    // The mono font is used for labels, buttons and status lines; the display font is used for
    // large headings and contact names.
    val mono = FontFamily(Font(R.font.jetbrains_mono))
    val display = FontFamily(Font(R.font.space_grotesk))
    val clipboard = LocalClipboardManager.current
    // An empty string means no card is expanded, so only one card is open at a time. Tapping
    // another contact moves the expansion to it, and tapping the open contact sets the same id, so
    // it stays open.
    var expandedContactId by rememberSaveable { mutableStateOf("") }

    // The header gets contacts.isNotEmpty() as its third argument, so it can tell whether there is
    // anything to clear.
    Scaffold(
        topBar = {
            DiscoveryHeader(
                "PEOPLE YOU'VE MET",
                "Clear contacts",
                contacts.isNotEmpty(),
                onClearContacts,
                onLoadSamples,
            )
        },
        bottomBar = {
            DiscoveryNavigation(
                "CONTACTS",
                onBeam,
                onDecks,
                {},
                onMyPitch,
            )
        },
        backgroundColor = PitchColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The inbox button is always shown. The count badge appears only when inboxPending is
            // above zero, so zero or negative counts show no badge.
            OutlinedButton(
                onClick = onInbox,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Outlined.Inbox, null, tint = cyan)
                    Text(text = "Your inbox", color = cyan, fontFamily = mono)
                    if (inboxPending > 0) {
                        // A 999.dp corner radius is larger than the badge, so the corners are
                        // limited to half its height and the badge is drawn as a pill.
                        Box(
                            modifier = Modifier
                                .background(PitchColors.warning, RoundedCornerShape(999.dp))
                                .padding(horizontal = 7.dp, vertical = 2.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = inboxPending.toString(),
                                color = Color.Black,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            Text(
                text = "CONTACTS // ${contacts.size}",
                color = cyan,
                fontSize = 12.sp,
                fontFamily = mono,
            )
            // The status line is tappable only when its text contains "Retry", and the check is
            // case-sensitive. For example, "Sync failed. Retry" calls onRetrySync when tapped,
            // while "Synced" does nothing.
            Text(
                text = syncStatus,
                color = quiet,
                fontSize = 11.sp,
                fontFamily = mono,
                modifier = Modifier
                    .clickable(enabled = syncStatus.contains("Retry"), onClick = onRetrySync)
                    .padding(vertical = 4.dp),
            )
            // A null sampleStatus adds no text and leaves no gap in the column.
            sampleStatus?.let { Text(it, color = quiet, fontSize = 13.sp) }
            // The progress bar is indeterminate and stays visible for as long as the caller
            // reports samplesBusy.
            if (samplesBusy) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = cyan,
                )
            }
            // The empty state replaces nothing; the contacts loop below simply draws no cards when
            // the list is empty.
            if (contacts.isEmpty()) {
                Text("No contacts yet", color = white, fontSize = 26.sp, fontFamily = display)
                Text(
                    "Scan someone's QR or receive their pitch to keep their contact here.",
                    color = quiet,
                )
                TextButton(
                    onClick = onBeam,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.QrCodeScanner, null, tint = cyan)
                        Spacer(Modifier.width(8.dp))
                        Text("Scan someone's QR", color = cyan, fontFamily = mono)
                    }
                }
                // The loader is disabled while samplesBusy is true, so it cannot start a second
                // load while one is running.
                OutlinedButton(onClick = onLoadSamples, enabled = !samplesBusy, modifier = Modifier.fillMaxWidth()) {
                    Text("Load contact and pitch examples", color = cyan, fontFamily = mono)
                }
                Text("Six fictional examples for testing. No real contacts or payments.", fontSize = 12.sp, color = quiet)
            }

            // linkedDecks keeps the order of the decks list, not the order of deckIds. For
            // example, decks [A, B, C] with deckIds [C, A] gives [A, C], so A is the one behind
            // the icon button.
            contacts.forEach { contact ->
                val linkedDecks = decks.filter { it.id in contact.deckIds }
                Column(
                    Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(8.dp)).padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the tappable name area take all the width that the
                        // optional 44.dp deck button does not use.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            modifier = Modifier
                                .weight(1f)
                                .clickable { expandedContactId = contact.id }
                                .padding(vertical = 4.dp),
                        ) {
                            Box(Modifier.size(40.dp).background(cyan.copy(alpha = 0.12f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                                // The glyph is shown through the symbol font that ContactGlyph
                                // applies.
                                ContactGlyph("\ue7fd", cyan)
                            }
                            Column(Modifier.weight(1f)) {
                                Text(contact.name, color = white, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = display)
                                if (contact.contact.isNotBlank()) {
                                    Text(contact.contact, color = quiet, fontSize = 12.sp)
                                }
                                // This label replaces the deck button's meaning when nothing
                                // matched, because the open button below only appears if a deck
                                // was found.
                                if (linkedDecks.isEmpty()) {
                                    Text("NO PITCH SAVED", color = quiet, fontSize = 10.sp, fontFamily = mono)
                                }
                            }
                        }
                        // Only the first linked deck gets an icon button, and it shows whether or
                        // not the card is expanded.
                        linkedDecks.firstOrNull()?.let { deck ->
                            IconButton(
                                onClick = { onOpenDeck(deck) },
                                modifier = Modifier
                                    .size(44.dp)
                                    .semantics { contentDescription = "Open ${deck.name}" },
                            ) {
                                Icon(Icons.Outlined.Slideshow, null, tint = cyan)
                            }
                        }
                    }
                    if (expandedContactId == contact.id) {
                        // Details whose value is already listed are skipped.
                        val readableDetails = buildMap {
                            // buildMap keeps insertion order, so "Contact" is listed first. Inside
                            // the builder, values refers to the map being built. A detail whose
                            // value is already present is dropped. For example, contact "a@x" with
                            // details Email a@x and Phone 123 gives Contact a@x and Phone 123. A
                            // detail labelled "Contact" would replace the first entry.
                            if (contact.contact.isNotBlank()) put("Contact", contact.contact)
                            contact.details.forEach { (label, value) ->
                                if (value !in values) put(label, value)
                            }
                        }
                        // This message shows only when both the contact field is blank and every
                        // detail was empty or dropped.
                        if (readableDetails.isEmpty()) {
                            Text("No contact details shared yet.", color = quiet, fontSize = 13.sp)
                        }
                        readableDetails.forEach { (label, value) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(label.uppercase(), color = cyan, fontSize = 10.sp, fontFamily = mono)
                                    // SelectionContainer allows partial selection by hand, while
                                    // the copy button always copies the whole value.
                                    SelectionContainer {
                                        Text(value, color = white, fontSize = 14.sp, overflow = TextOverflow.Ellipsis)
                                    }
                                }
                                IconButton(
                                    onClick = { clipboard.setText(AnnotatedString(value)) },
                                    modifier = Modifier.semantics { contentDescription = "Copy $label" },
                                ) {
                                    Icon(Icons.Outlined.ContentCopy, null, tint = cyan)
                                }
                            }
                        }
                        // The whole contact object is passed on, so the caller decides what gets
                        // shared.
                        OutlinedButton(
                            onClick = { onShareContact(contact) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Outlined.Share, null, tint = cyan)
                                Spacer(Modifier.width(8.dp))
                                Text("Beam this contact", color = cyan, fontFamily = mono)
                            }
                        }
                        // With more than one linked deck, each one gets an open button, including
                        // the first, which also has the icon button above.
                        if (linkedDecks.size > 1) {
                            linkedDecks.forEach { deck ->
                                TextButton(onClick = { onOpenDeck(deck) }) {
                                    Text("Open ${deck.name}", color = cyan)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one glyph string at 24.sp in the bundled symbols font, tinted with the given color.
 */
@Composable
private fun ContactGlyph(glyph: String, color: Color) {
    Text(
        glyph,
        color = color,
        fontSize = 24.sp,
        fontFamily = FontFamily(Font(R.font.material_symbols)),
    )
}
