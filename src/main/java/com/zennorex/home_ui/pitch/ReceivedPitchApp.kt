/*
 * Shows a local inbox of received pitches that switches between a list screen and a review screen,
 * with dialogs for receipts and support requests on top. Each change goes through
 * ReceivedPitchStore first, then refresh() reloads the whole list into state, so screens and
 * dialogs always read the stored copy. The selected, receipt and support ids survive configuration
 * changes. The pitch list itself is loaded again from the store.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

@Composable
fun ReceivedPitchApp() {
    val context = LocalContext.current
    val store = remember { ReceivedPitchStore(context) }
    // Uses plain remember rather than rememberSaveable, so after the activity is recreated the
    // list is read from the store again.
    val pitches = remember { mutableStateOf(store.load()) }
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val receiptId = rememberSaveable { mutableStateOf<String?>(null) }
    val supportId = rememberSaveable { mutableStateOf<String?>(null) }
    // Is true when store.receive returned false. It only changes the title of the receipt dialog.
    val wasDuplicate = rememberSaveable { mutableStateOf(false) }

    // State holds a snapshot of the list, so every store call must be followed by this or the UI
    // keeps showing the old data.
    fun refresh() {
        pitches.value = store.load()
    }

    // Clearing receiptId means the receipt dialog does not stay open over the review screen that
    // was just opened.
    fun open(id: String) {
        store.markOpened(id)
        refresh()
        selectedId.value = id
        receiptId.value = null
    }

    MaterialTheme(
        colors = darkColors(
            primary = PitchColors.accent,
            secondary = PitchColors.receiveSuccess,
            background = PitchColors.night,
            surface = PitchColors.panel,
            onPrimary = PitchColors.night,
            onSurface = PitchColors.receiveInk,
        ),
    ) {
        // Is null when nothing is selected or the selected id is no longer in the list, and either
        // way the list screen is shown.
        val current = pitches.value.firstOrNull { it.id == selectedId.value }
        if (current == null) {
            // The demo pitch always has the same id, so a second simulated receive makes receive
            // return false and the dialog says "already received". receiptId is set after refresh,
            // so the lookup below finds the pitch.
            ReceivePitchScreen(
                pitches = pitches.value,
                onOpen = { pitch -> open(pitch.id) },
                onSimulateReceive = {
                    val demo = ReceivedPitch(
                        id = "demo-synapse-vault",
                        founder = "Kaelen Voss",
                        title = "Synapse Vault",
                        description = "Private storage for sensitive brain-computer interface data. We help research teams keep recordings secure while choosing who can access them.",
                    )
                    wasDuplicate.value = !store.receive(demo)
                    refresh()
                    receiptId.value = demo.id
                },
            )
        } else {
            // Pass records the decision at once and returns to the list, while Support only opens
            // a confirmation dialog.
            ReceivedPitchReview(
                pitch = current,
                onClose = { selectedId.value = null },
                onPass = {
                    store.decide(current.id, "pass")
                    refresh()
                    selectedId.value = null
                },
                onSupport = { supportId.value = current.id },
            )
        }

        // The receipt dialog appears only while receiptId matches a pitch in the current list.
        pitches.value.firstOrNull { it.id == receiptId.value }?.let { pitch ->
            AlertDialog(
                onDismissRequest = { receiptId.value = null },
                confirmButton = {
                    TextButton(onClick = {
                        receiptId.value = null
                        open(pitch.id)
                    }) {
                        Text("Review")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { receiptId.value = null }) {
                        Text("Later")
                    }
                },
                title = {
                    Text(if (wasDuplicate.value) "Pitch already received" else "Pitch received")
                },
                text = {
                    Text("${pitch.title} has joined the local receive inbox for human review.")
                },
            )
        }

        // Confirming records "support" and clears the selection to return to the list. Back only
        // closes the dialog, so the review screen stays open.
        pitches.value.firstOrNull { it.id == supportId.value }?.let { pitch ->
            AlertDialog(
                onDismissRequest = { supportId.value = null },
                confirmButton = {
                    TextButton(onClick = {
                        store.decide(pitch.id, "support")
                        refresh()
                        supportId.value = null
                        selectedId.value = null
                    }) {
                        Text("Send request")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { supportId.value = null }) {
                        Text("Back")
                    }
                },
                title = { Text("Support ${pitch.title}?") },
                text = { Text("A support request will be sent for this pitch.") },
            )
        }
    }
}
