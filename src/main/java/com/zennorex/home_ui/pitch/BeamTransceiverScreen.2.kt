package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import com.zennorex.home_ui.pitch.PitchNfcController.Mode

private val BeamHeading = FontFamily(Font(R.font.space_grotesk))
private val BeamBody = FontFamily(Font(R.font.inter))

@Composable
fun BeamTransceiverScreen(
    deck: DemoPitchDeck?,
    mode: Mode,
    status: String,
    onModeChange: (Mode) -> Unit,
    onDecks: () -> Unit,
    onReceived: () -> Unit,
    onMyPitch: () -> Unit,
    onQr: () -> Unit = {},
) {
    // These actions come from composition locals, so an ancestor must provide them before this
    // screen is composed.
    val openHardware = LocalOpenHardware.current
    val openWallet = LocalOpenSolanaWallet.current
    // Both flags are derived once here and reused by the header, the mode tiles and the
    // instruction text.
    val receiving = mode == Mode.RECEIVE
    val synchronizing = mode == Mode.SYNC
    // SYNC is checked before RECEIVE, and any other mode falls through to "SEND". A mode added
    // later would be labelled SEND until it gets its own branch.
    val modeText = when {
        synchronizing -> "SYNC"
        receiving -> "RECEIVE"
        else -> "SEND"
    }
    val beamBackground = BeamBg
    Scaffold(
        topBar = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(BeamNight)
                    .padding(horizontal = 16.dp, vertical = 7.dp),
            ) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    BeamLabel("PHONE-TO-PHONE // NFC", BeamCyan)
                    BeamLabel("$modeText MODE", BeamGreen)
                }
                Row(
                    Modifier.height(53.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BeamImage(
                        path = "discovery/logo.png",
                        description = "PitchSwipe logo",
                        modifier = Modifier
                            .size(32.dp)
                            .clip(RoundedCornerShape(7.dp)),
                    )
                    Column(Modifier.weight(1f)) {
                        Text(
                            "PITCHSWIPE // 2088",
                            color = BeamWhite,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = BeamHeading,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        BeamLabel("SCAN", BeamMuted)
                    }
                    BeamSymbol("\uea71", BeamCyan, 20)
                    // The 44dp size gives the small "^" glyph a larger touch target.
                    IconButton(onClick = openWallet, modifier = Modifier.size(44.dp)) { Text("^", color = BeamGreen, fontSize = 22.sp, maxLines = 1) }
                }
            }
        },
        bottomBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(BeamNight),
            ) {
                // SCAN is this screen, so its tab is always drawn active and its click does
                // nothing.
                BeamNav("\ue51e", "SCAN", true, Modifier.weight(1f)) { }
                BeamNav("\ue8eb", "DECKS", false, Modifier.weight(1f), onDecks)
                BeamNav("\ue0ba", "CONTACTS", false, Modifier.weight(1f), onReceived)
                BeamNav("\ue1bb", "HARDWARE", false, Modifier.weight(1f), openHardware)
                BeamNav("\uea67", "MY PITCH", false, Modifier.weight(1f), onMyPitch)
            }
        },
        backgroundColor = beamBackground,
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(Modifier.fillMaxWidth().background(BeamNight, RoundedCornerShape(8.dp)).padding(4.dp)) {
                // NFC TAP is always shown as selected here. QR CODE calls onQr, which by default
                // does nothing.
                BeamMode("\ue1bb", "NFC TAP", true, BeamCyan, Modifier.weight(1f)) {}
                BeamMode("\uef6b", "QR CODE", false, BeamCyan, Modifier.weight(1f), onQr)
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(BeamNight, RoundedCornerShape(8.dp))
                    .padding(4.dp),
            ) {
                // Keyed on onModeChange so each tile keeps the same click lambda across
                // recompositions. A new lambda is built only when the callback itself changes.
                val selectSend = remember(onModeChange) { { onModeChange(Mode.SEND) } }
                BeamMode("\ue51e", "SEND", mode == Mode.SEND, BeamCyan, Modifier.weight(1f), selectSend)
                val selectSync = remember(onModeChange) { { onModeChange(Mode.SYNC) } }
                BeamMode("\ue627", "SYNC", synchronizing, BeamCyan, Modifier.weight(1f), selectSync)
                val selectReceive = remember(onModeChange) { { onModeChange(Mode.RECEIVE) } }
                BeamMode("\ue1bb", "RECEIVE", receiving, BeamCyan, Modifier.weight(1f), selectReceive)
            }
            BeamRadar(mode, status)
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(BeamPanel, RoundedCornerShape(8.dp))
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BeamAlignment()
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        BeamSymbol("\ue429", BeamGreen, 16)
                        Spacer(Modifier.width(5.dp))
                        BeamLabel("ALIGN NFC COILS", BeamWhite, 11)
                    }
                    // Only SYNC gets its own instructions. SEND and RECEIVE share the same text.
                    Text(
                        text = if (synchronizing) "Select Sync on both phones to exchange your own pitches. Hold unlocked phones back-to-back." else "Hold unlocked phones back-to-back. Select Send on one phone and Receive on the other.",
                        color = BeamMuted,
                        fontSize = 12.sp,
                        fontFamily = BeamBody,
                        lineHeight = 16.sp,
                    )
                }
            }
            // With no deck, only this prompt is added. The other panels still render, so the mode
            // tiles stay usable without a deck.
            if (deck == null) {
                Text("Choose My Pitch to send or sync, or select Receive.", color = BeamMuted, fontFamily = BeamBody)
            }
            Row(
                Modifier.fillMaxWidth().background(BeamNight, RoundedCornerShape(4.dp)).padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BeamSymbol("\ue1bb", BeamGreen, 16)
                BeamLabel("DECK + FOUNDER CARD // OPEN NOW OR LATER", BeamMuted, 9)
            }
        }
    }
}

@Composable
private fun BeamNav(icon: String, label: String, active: Boolean, modifier: Modifier, action: () -> Unit) {
    // The clickable is on the whole column, so the icon, the label and the space between them all
    // trigger the action.
    Column(modifier.clickable(onClick = action), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        BeamSymbol(icon, if (active) BeamCyan else BeamMuted, 20)
        BeamLabel(label, if (active) BeamCyan else BeamMuted, 7)
    }
}

@Composable
private fun BeamMode(icon: String, label: String, selected: Boolean, tint: Color, modifier: Modifier, onClick: () -> Unit) {
    // The accent is chosen by label text, so the SYNC tile is always green when selected, whatever
    // tint is passed. Renaming the "SYNC" label silently drops that colour.
    val accent = if (label == "SYNC") BeamGreen else tint
    // Order matters: the background and clickable come before the 8dp padding, so both the
    // highlight and the touch area include the padding.
    Column(
        modifier.background(if (selected) BeamElevated else Color.Transparent, RoundedCornerShape(4.dp)).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BeamSymbol(icon, if (selected) accent else BeamMuted, 18)
        BeamLabel(label, if (selected) accent else BeamMuted, 8)
    }
}

@Composable
private fun BeamLabel(text: String, color: Color, size: Int = 9, modifier: Modifier? = null) {
    // A null modifier falls back to the empty Modifier, so callers may omit it.
    val base = modifier ?: Modifier
    // softWrap is off with one line and an ellipsis, so a long label is cut off on its row instead
    // of wrapping and pushing the layout taller.
    Text(text, color = color, fontSize = size.sp, fontWeight = FontWeight.Bold, fontFamily = BeamHeading, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false, modifier = base)
}
