package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

internal val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))

// Telemetry panel of the inspection screen: deck origin, slide count and, for a
// saved hosted link, the deck UID with a copy-to-clipboard control.
@Composable
internal fun InspectionTelemetry(deck: DemoPitchDeck) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // The lookup reruns only when deck.id changes, not on every recomposition. A null result hides
    // the UID row below.
    val hostedLink = remember(deck.id) { HostedPitchConfig.savedLink(context, deck.id) }
    // Keyed on deck.id, so "COPIED" resets to "COPY UID" when another deck is shown, but stays set
    // for the same deck.
    var linkCopied by remember(deck.id) { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(InspectionNight, RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decks whose id starts with "IMPORT-" count as saved on this phone. The same prefix
            // check below must stay in step with this one.
            InspectionLabel(
                text = if (deck.id.startsWith("IMPORT-")) {
                    "● SAVED ON THIS PHONE"
                } else {
                    "● READY-MADE PRESENTATION"
                },
                color = InspectionLime,
            )
            InspectionLabel(
                text = "${deck.slides.size} SLIDES",
                color = InspectionCyan,
                modifier = Modifier
                    .background(InspectionHigh, RoundedCornerShape(4.dp))
                    .padding(4.dp),
            )
        }
        InspectionLabel(
            text = if (deck.id.startsWith("IMPORT-")) "FOUNDER-SUPPLIED CONTENT" else "FICTIONAL PITCH CONTENT",
            color = InspectionMuted,
        )
        hostedLink?.let { link ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Shows only the first 16 characters of the hash plus an ellipsis. weight(1f)
                // gives this text the leftover width, so the copy button keeps its size.
                Text(
                    "DECK UID · ${link.sha256.take(16)}…",
                    modifier = Modifier.weight(1f),
                    color = InspectionCyan,
                    fontFamily = InspectionMonoFont,
                    fontSize = 11.sp,
                )
                // Copies the full sha256, not the shortened form on screen.
                TextButton(onClick = {
                    clipboard.setText(AnnotatedString(link.sha256))
                    linkCopied = true
                }) {
                    Text(if (linkCopied) "COPIED" else "COPY UID")
                }
            }
        }
    }
}
