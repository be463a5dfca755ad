/*
 * Builds the NFC phone-to-phone transfer screen in Jetpack Compose: a scaffold with a header, a
 * five-item bottom navigation bar, and a scrolling body with mode selectors, a drawn radar panel,
 * an alignment hint and a deck hint. The screen keeps no mode state of its own. It renders the
 * Mode and status it is given and reports taps through callbacks such as onModeChange, so the
 * caller must recompose with the new mode for the highlighted button to move. Hardware and wallet
 * actions come from composition locals, not parameters. Small private helpers for labels, symbol
 * glyphs, navigation items and mode buttons share this file's font families and colours.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R
import com.zennorex.home_ui.pitch.PitchNfcController.Mode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.graphics.drawscope.Stroke
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

// Font families used by the beam transceiver screen, and colour accessors that read from the
// shared pitch palette.

private val BeamMono = FontFamily(
    Font(com.zennorex.home_ui.R.font.jetbrains_mono),
)

private val BeamHeading = FontFamily(
    Font(com.zennorex.home_ui.R.font.space_grotesk),
)

private val BeamBody = FontFamily(
    Font(com.zennorex.home_ui.R.font.inter),
)

/**
 * Icons on this screen are text glyphs. BeamSymbol passes escape-coded characters that draw as
 * icons only in this font.
 */
private val BeamSymbols = FontFamily(
    Font(com.zennorex.home_ui.R.font.material_symbols),
)

/**
 * Each of these accessors uses a getter, so every read goes to PitchColors at that moment instead
 * of copying the value once when the file is initialised.
 */
private val beamBg get() = PitchColors.background
private val beamNight get() = PitchColors.night
private val beamPanel get() = PitchColors.panel
private val beamHigh get() = PitchColors.high
/**
 * These four are internal rather than private, so other files in the module can use the same
 * accent, success, ink and muted colours.
 */
internal val beamCyan get() = PitchColors.accent
internal val beamGreen get() = PitchColors.success
internal val beamWhite get() = PitchColors.ink
internal val beamMuted get() = PitchColors.muted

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
    // Both actions are read from composition locals that an ancestor provides, so callers of this
    // screen do not pass them in. openWallet is used directly as the wallet button's onClick.
    val openHardware = LocalOpenHardware.current
    val openWallet = LocalOpenSolanaWallet.current
    val receiving = mode == Mode.RECEIVE
    val synchronizing = mode == Mode.SYNC
    // SYNC is tested before RECEIVE. Any mode other than those two, SEND included, is labelled
    // "SEND".
    val modeText = when {
        synchronizing -> "SYNC"
        receiving -> "RECEIVE"
        else -> "SEND"
    }
    Scaffold(
        topBar = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(BeamNightShade)
                    .padding(horizontal = 16.dp, vertical = 7.dp),
            ) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    BeamLabel("PHONE-TO-PHONE // NFC", BeamCyanShade)
                    BeamLabel("$modeText MODE", beamGreen)
                }
                Row(
                    Modifier.height(53.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BeamImage(
                        asset = "discovery/logo.png",
                        description = "PitchSwipe logo",
                        modifier = Modifier
                            .size(32.dp)
                            .clip(RoundedCornerShape(7.dp)),
                    )
                    Column(Modifier.weight(1f)) {
                        Text(
                            "PITCHSWIPE // 2088",
                            color = beamWhite,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = BeamHeading,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        BeamLabel("SCAN", BeamMutedShade)
                    }
                    BeamSymbol("\uea71", BeamCyanShade, 20)
                    // The wallet button shows a plain "^" character in the green accent instead of
                    // a symbol glyph, inside a 44.dp touch target.
                    IconButton(onClick = openWallet, modifier = Modifier.size(44.dp)) { Text("^", color = beamGreen, fontSize = 22.sp, maxLines = 1) }
                }
            }
        },
        bottomBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(BeamNightShade),
            ) {
                // SCAN is the active item. It gets an empty lambda instead of null, so BeamNav
                // attaches a click handler that does nothing and does not dim the item.
                BeamNav("\ue51e", "SCAN", true, Modifier.weight(1f)) { }
                BeamNav("\ue8eb", "DECKS", false, Modifier.weight(1f), onDecks)
                BeamNav("\ue0ba", "CONTACTS", false, Modifier.weight(1f), onReceived)
                // If the hardware action from the composition local is null, BeamNav dims this
                // item to 40% alpha and attaches no click handler.
                BeamNav("\ue1bb", "HARDWARE", false, Modifier.weight(1f), openHardware)
                BeamNav("\uea67", "MY PITCH", false, Modifier.weight(1f), onMyPitch)
            }
        },
        backgroundColor = beamBg,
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
            // NFC TAP is always drawn as selected and its click does nothing. QR CODE calls onQr,
            // which does nothing unless the caller passes one.
            Row(Modifier.fillMaxWidth().background(BeamNightShade, RoundedCornerShape(8.dp)).padding(4.dp)) {
                BeamMode("\ue1bb", "NFC TAP", true, BeamCyanShade, Modifier.weight(1f)) {}
                BeamMode("\uef6b", "QR CODE", false, BeamCyanShade, Modifier.weight(1f), onQr)
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(BeamNightShade, RoundedCornerShape(8.dp))
                    .padding(4.dp),
            ) {
                // Each lambda is remembered with onModeChange as the key. The same instance is
                // reused across recompositions until the caller passes a different callback, which
                // keeps BeamMode's onClick stable.
                val selectSend = remember(onModeChange) { { onModeChange(Mode.SEND) } }
                BeamMode("\ue51e", "SEND", mode == Mode.SEND, BeamCyanShade, Modifier.weight(1f), selectSend)
                val selectSync = remember(onModeChange) { { onModeChange(Mode.SYNC) } }
                BeamMode("\ue627", "SYNC", synchronizing, BeamCyanShade, Modifier.weight(1f), selectSync)
                val selectReceive = remember(onModeChange) { { onModeChange(Mode.RECEIVE) } }
                BeamMode("\ue1bb", "RECEIVE", receiving, BeamCyanShade, Modifier.weight(1f), selectReceive)
            }
            BeamRadar(mode, status)
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(BeamPanelShade, RoundedCornerShape(8.dp))
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BeamAlignment()
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        BeamSymbol("\ue429", beamGreen, 16)
                        Spacer(Modifier.width(5.dp))
                        BeamLabel("ALIGN NFC COILS", beamWhite, 11)
                    }
                    // Only SYNC mode gets its own hint. SEND and RECEIVE share the second
                    // sentence.
                    Text(
                        text = if (synchronizing) "Select Sync on both phones to exchange your own pitches. Hold unlocked phones back-to-back." else "Hold unlocked phones back-to-back. Select Send on one phone and Receive on the other.",
                        color = BeamMutedShade,
                        fontSize = 12.sp,
                        fontFamily = BeamBody,
                        lineHeight = 16.sp,
                    )
                }
            }
            // deck is read only for this null check. When no deck is given, a prompt asks the user
            // to pick My Pitch or Receive.
            if (deck == null) {
                Text("Choose My Pitch to send or sync, or select Receive.", color = BeamMutedShade, fontFamily = BeamBody)
            }
            Row(
                Modifier.fillMaxWidth().background(BeamNightShade, RoundedCornerShape(4.dp)).padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BeamSymbol("\ue1bb", beamGreen, 16)
                BeamLabel("DECK + FOUNDER CARD // OPEN NOW OR LATER", BeamMutedShade, 9)
            }
        }
    }
}

@Composable
private fun BeamMode(icon: String, label: String, selected: Boolean, tint: Color, modifier: Modifier, onClick: () -> Unit) {
    // The accent is chosen by matching the label text. A button labelled exactly "SYNC" is green
    // whatever tint is passed, and every other label uses tint, so renaming the label changes its
    // colour.
    val accent = if (label == "SYNC") beamGreen else tint
    // The background is drawn first, then clickable, then padding, so the touch area covers the
    // whole cell including the 8.dp padding. The selected cell gets the beamHigh fill with 4.dp
    // rounded corners.
    Column(
        modifier.background(if (selected) beamHigh else Color.Transparent, RoundedCornerShape(4.dp)).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Unselected buttons draw both the icon and the label in the muted shade. Only the
        // selected one shows the accent.
        BeamSymbol(icon, if (selected) accent else BeamMutedShade, 18)
        BeamLabel(label, if (selected) accent else BeamMutedShade, 8)
    }
}

// Radar panel of the beam transceiver screen: shows the NFC mode, the status and the beam labels.
@Composable
private fun BeamRadar(mode: PitchNfcController.Mode, status: String) {
    val receiving = mode == PitchNfcController.Mode.RECEIVE
    val syncing = mode == PitchNfcController.Mode.SYNC

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(PitchColors.low),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // The range 0..lines is inclusive, so 8 horizontal lines split the height into 7
            // bands. For a height of 140 px they fall at y = 0, 20, …, 140, and the line at index
            // 0 is drawn brighter.
            val lines = 7
            for (index in 0..lines) {
                val y = size.height * index / lines
                drawLine(
                    color = Color.White.copy(alpha = if (index == 0) 0.10f else 0.05f),
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // The same pattern gives 10 vertical lines over 9 columns. The one at x = 0 is again
            // brighter.
            val div = 9
            for (index in 0..div) {
                val x = size.width * index / div
                drawLine(
                    color = Color.White.copy(alpha = if (index == 0) 0.10f else 0.05f),
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = 1.dp.toPx(),
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                BeamLabel("● CARRIER: 13.56MHz", beamWhite)
                BeamLabel(if (syncing) "NFC EXCHANGE" else if (receiving) "NFC READER" else "HCE SENDER", beamGreen)
            }

            // Transceiver unit
            Box(
                modifier = Modifier
                    .size(220.dp)
                    .padding(6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // There are three wave traces. Each pair holds a phase offset, in multiples of
                    // π, and whether the trace is dotted in cyan or solid in white.
                    val frequencies = listOf(-0.92f to false, -0.18f to true, 0.58f to false)
                    val baseline = size.height / 2f
                    frequencies.forEachIndexed { frequencyIndex, (offset, dashed) ->
                        val phase = if (dashed) 1.18f else 1f
                        // Each trace is drawn as 72 separate dots, not as a path.
                        val points = 72
                        for (index in 0 until points) {
                            // Dividing by points - 1 makes ratio run from exactly 0 at the first
                            // dot to exactly 1 at the last, so the trace spans the full width.
                            val ratio = index.toFloat() / (points - 1)
                            val x = size.width * ratio
                            // ratio * 2 times π covers one full sine cycle across the width, with
                            // an amplitude of 15% of the height around the centre line. Example:
                            // the first trace has phase 1 and offset -0.92, so at ratio 0 the
                            // angle is 0.08π, sin is about 0.249, and the dot sits about 0.037 of
                            // the height below the centre.
                            val sine = kotlin.math.sin((ratio * 2f + phase + offset) * kotlin.math.PI.toFloat()) * size.height * 0.15f
                            val y = baseline + sine
                            // On dotted traces the alpha alternates between 0.28 on even dots and
                            // 0.12 on odd dots, which gives the dashed look. Solid traces use 0.34
                            // throughout.
                            val alpha = if (dashed) {
                                if (index % 2 == 0) 0.28f else 0.12f
                            } else {
                                0.34f
                            }
                            // Every fifth dot is drawn larger, 2.0 versus 1.1, with the pattern
                            // shifted by the trace index. Trace 1 enlarges dots 4, 9, 14 and so
                            // on. Multiplying by density turns these dp-style radii into pixels.
                            drawCircle(
                                color = (if (dashed) beamCyan.copy(alpha = if (index % 6 == 0) 0.26f else 0.15f) else Color.White).copy(alpha = alpha),
                                radius = (if ((index + frequencyIndex) % 5 == 0) 2.0f else 1.1f) * density,
                                center = Offset(x, y),
                            )
                        }
                    }
                }

                // Box stacks its children, so this 96.dp badge is drawn centred on top of the wave
                // canvas.
                Column(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(beamNight),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BeamSymbol("\uEA71", color = beamCyan, size = 36)
                    BeamLabel(if (syncing) "SYNC" else if (receiving) "RECEIVE" else "SEND", beamWhite)
                }

                // align(TopEnd) places the ISO-DEP tag in the top-right corner of the 220.dp
                // transceiver box, over the waves.
                BeamLabel(
                    text = "ISO-DEP",
                    color = beamGreen,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(beamHigh, RoundedCornerShape(10.dp))
                        .padding(6.dp),
                )
            }

            // The status string is shown upper-cased inside a rounded pill. An empty status still
            // draws the padded pill.
            BeamLabel(
                text = status.uppercase(),
                color = beamCyan,
                modifier = Modifier
                    .background(beamHigh, RoundedCornerShape(12.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
            BeamLabel(
                text = "BACK-TO-BACK ANDROID TAP",
                color = beamMuted,
                modifier = Modifier.padding(top = 5.dp, bottom = 10.dp),
            )
        }
    }
}

/**
 * A snapshot holds azimuth and pitch angles in degrees and a stability flag. With the defaults it
 * is all zeros and not stable.
 */
data class BeamMotionSnapshot(val azimuthDeg: Float = 0f, val pitchDeg: Float = 0f, val isStable: Boolean = false)

/**
 * None of these fields has a default, so all four values must be given. distance is a text label
 * kept next to its numeric distanceMeters.
 */
data class BeamTransmissionConfig(val distance: String, val distanceMeters: Int, val bitsPerPixel: Int, val timeMs: Int)

/**
 * These colours are fixed, fully opaque ARGB values. Each getter builds the Color on every read.
 */
private val BeamNightShade get() = Color(0xFF08131D)

private val BeamInk get() = Color(0xFF102432)

private val BeamPanelShade get() = Color(0xFF132C3A)

private val BeamLine get() = Color(0xFF1E3C4B)

private val BeamCyanShade get() = Color(0xFF55E6C0)

private val BeamAmber get() = Color(0xFFFFB454)

private val BeamCoral get() = Color(0xFFFF6B5F)

private val BeamSky get() = Color(0xFF6BB3FF)

private val BeamMutedShade get() = Color(0xFF8FA8B6)

// Small panel showing how to hold the two devices against each other.
@Composable
private fun BeamAlignment() {
    Box(
        modifier = Modifier.size(80.dp, 64.dp)
            .background(BeamNightShade, RoundedCornerShape(4.dp)),
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize().padding(8.dp),
        ) {
            // w and h are the canvas size after the 8.dp padding inside the 80×64.dp box. Every
            // rectangle below is placed as a fraction of these.
            val w = size.width; val h = size.height
            // The outer outline covers 80% of the width and 90% of the height. The two filled
            // blocks at the left and right edges are each 20% wide and half the height. The cyan
            // outline in the middle is 30% by 70%. Stroke(2f) is 2 pixels, not 2.dp.
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.1f, h * 0.05f), size = androidx.compose.ui.geometry.Size(w * 0.8f, h * 0.9f), style = Stroke(2f))
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.05f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.2f, h * 0.5f))
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.75f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.2f, h * 0.5f))
            drawRect(BeamCyanShade, topLeft = androidx.compose.ui.geometry.Offset(w * 0.35f, h * 0.15f), size = androidx.compose.ui.geometry.Size(w * 0.3f, h * 0.7f), style = Stroke(2f))
        }
        // The label sits on the night background, so the drawn lines behind the bottom edge are
        // hidden under the text.
        BeamLabel("HOLD CLOSE", BeamCyanShade, 8, modifier = Modifier.align(Alignment.BottomCenter).background(BeamNightShade))
    }
}

@Composable
private fun BeamNav(
    icon: String,
    label: String,
    active: Boolean,
    modifier: Modifier,
    action: (() -> Unit)?
) {
    // A null action adds no clickable modifier, so the item neither reacts to taps nor shows a
    // ripple. It is applied before background, so the whole full-height column takes taps.
    val clickable = if (action == null) Modifier else Modifier.clickable(onClick = action)
    Column(
        modifier
            .fillMaxHeight()
            .then(clickable)
            .background(if (active) BeamCyanShade.copy(alpha = 0.035f) else Color.Transparent),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An inactive item with no action is dimmed to 40% alpha in both icon and label, which
        // marks it as unavailable. An active item is always cyan.
        BeamSymbol(icon, if (active) BeamCyanShade else BeamMutedShade.copy(alpha = if (action == null) 0.4f else 1f), 22)
        BeamLabel(label, if (active) BeamCyanShade else BeamMutedShade.copy(alpha = if (action == null) 0.4f else 1f), 9)
    }
}

@Composable
private fun BeamLabel(text: String, color: Color, size: Int = 9, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = size.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = BeamMono,
        letterSpacing = 0.4.sp,
        lineHeight = (size + 4).sp,
    )
}

@Composable
private fun BeamSymbol(text: String, color: Color, size: Int) = Text(text, color = color, fontSize = size.sp, fontFamily = BeamSymbols)

@Composable
internal fun BeamImage(asset: String, description: String, modifier: Modifier) {
    // The bitmap comes from the app's assets folder, using the context of the current composition.
    val context = LocalContext.current
    // Decode the asset once per asset name and keep it across recompositions.
    val image = remember(asset) { context.assets.open(asset).use { BitmapFactory.decodeStream(it).asImageBitmap() } }
    // ContentScale.Crop fills the bounds set by the modifier while keeping the image's aspect
    // ratio, and cuts off whatever overflows.
    Image(image, description, modifier, contentScale = ContentScale.Crop)
}
