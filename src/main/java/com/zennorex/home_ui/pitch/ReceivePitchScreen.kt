package com.zennorex.home_ui.pitch

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These alias PitchColors and are internal so the rest of the module's receipt UI reads the same
 * values.
 */
internal val receiveNight = PitchColors.night
internal val receivePanel = PitchColors.panel
internal val receiveCyan = PitchColors.accent
internal val receiveLime = PitchColors.receiveSuccess
internal val receivePink = PitchColors.pink
internal val receiveText = PitchColors.receiveInk
internal val receiveMuted = PitchColors.receiveMuted

@Composable
fun ReceivePitchScreen(
    pitches: List<ReceivedPitch>,
    onOpen: (ReceivedPitch) -> Unit,
    onSimulateReceive: () -> Unit,
    isDemo: Boolean = true
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(receiveNight),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        item { DemoBanner(isDemo) }
        item { PitchSummary(pitches, isDemo) }
        item { PitchesHeader(pitches) }

        // The message is added as an extra row only when the list is empty, so the summary still
        // shows above it with a count of 0.
        if (pitches.isEmpty()) item { EmptyPitchesMessage() }

        // Each card is keyed by pitchKey so Compose keeps a card's state with its pitch when the
        // list changes. LazyColumn requires these keys to be unique within the list.
        items(pitches, key = { pitchKey(it) }) { pitch ->
            ReceivedPitchCard(pitch, onOpen)
        }

        // The simulate button always comes last and appears only in demo mode.
        if (isDemo) item { SimulateReceiveButton(onSimulateReceive) }
    }
}

@Composable
internal fun ReceiptLabel(text: String, color: Color) {
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 0.6.sp
    )
}

@Composable
internal fun ReceiptTag(text: String, color: Color) {
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.10f), RoundedCornerShape(4.dp))
            .border(1.dp, color.copy(alpha = 0.30f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 5.dp)
    ) {
        ReceiptLabel(text, color)
    }
}

@Composable
internal fun ReceiptAsset(
    name: String,
    description: String,
    modifier: Modifier
) {
    val context = LocalContext.current
    // Keying remember on name decodes the asset once per name rather than on every recomposition.
    // The read happens synchronously during composition, and opening a missing asset path throws.
    val bitmap = remember(name) {
        context.assets.open("discovery/$name").use { input ->
            BitmapFactory.decodeStream(input).asImageBitmap()
        }
    }

    Image(
        bitmap = bitmap,
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun LazyItemScope.DemoBanner(isDemo: Boolean) = with(ReceivePitchRow(isDemo)) { Content() }

/** The radar with the count of saved pitches. */
@Composable
private fun PitchSummary(pitches: List<ReceivedPitch>, isDemo: Boolean) {
    Column(
        Modifier.fillMaxWidth().height(160.dp).drawBehind(ReceivePitchCanvas),
        Arrangement.Center,
        Alignment.CenterHorizontally,
    ) {
        // Only unopened pitches are counted. For example, 5 pitches with 2 opened shows 3.
        Text("${pitches.count { !it.opened }}", color = receiveText, fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
        ReceiptLabel(if (isDemo) "NEW · DEMO RECEIVER" else "NEW", receiveCyan)
    }
}

@Composable
private fun LazyItemScope.PitchesHeader(pitches: List<ReceivedPitch>) = PitchesHeaderItem(pitches)(this)

@Composable
private fun EmptyPitchesMessage() = Text("No pitches received yet.", color = receiveMuted, fontSize = 14.sp)

private fun pitchKey(pitch: ReceivedPitch) = ReceivedPitchIdKey(pitch)

@Composable
private fun LazyItemScope.ReceivedPitchCard(pitch: ReceivedPitch, onOpen: (ReceivedPitch) -> Unit) =
    with(PitchItemContent(listOf(pitch), onOpen)) { invoke(0) }

@Composable
private fun LazyItemScope.SimulateReceiveButton(onSimulateReceive: () -> Unit) = SimulateReceiveItem(onSimulateReceive)(this)
