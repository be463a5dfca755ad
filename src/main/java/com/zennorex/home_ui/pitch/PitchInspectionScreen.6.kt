package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

internal val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))

// Panel with the deck's backing totals per period and a note on where the backing comes from.
@Composable
internal fun InspectionBacking(deck: DemoPitchDeck) {
    // Read from the nearest provider above this composable in the tree.
    val confirmedSupport = LocalConfirmedSupport.current
    val testSupportBacking = LocalTestSupportBacking.current
    // Totals come from the deck plus two composition locals, so the panel recomposes with new
    // figures whenever either provided value changes.
    val backing = deckBackingDisplay(deck, confirmedSupport, testSupportBacking)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(inspectionLow, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            InspectionSymbol(
                glyph = "\uebcb",
                color = inspectionCyan,
                size = 18,
            )
            Text(
                text = "Deck Backing",
                modifier = Modifier.weight(1f),
                color = inspectionBody,
                fontFamily = InspectionMonoFont,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            InspectionLabel(
                text = backing.unitLabel,
                color = inspectionLime,
                modifier = Modifier
                    .background(inspectionHigh, RoundedCornerShape(4.dp))
                    .padding(4.dp),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(inspectionPanel, RoundedCornerShape(4.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Equal weights split each row into two same-width columns, keeping the four periods
            // aligned across both rows.
            InspectionBackingMetric(
                label = "TOTAL BACKED",
                amount = backing.total,
                supporters = backing.supporters,
                color = inspectionWhite,
                modifier = Modifier.weight(1f),
            )
            InspectionBackingMetric(
                label = "LAST 7 DAYS",
                amount = backing.week,
                supporters = backing.weekSupporters,
                color = inspectionLime,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(inspectionNight, RoundedCornerShape(4.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InspectionBackingMetric(
                label = "LAST 30 DAYS",
                amount = backing.month,
                supporters = backing.monthSupporters,
                color = inspectionCyan,
                modifier = Modifier.weight(1f),
            )
            InspectionBackingMetric(
                label = "LAST 365 DAYS",
                amount = backing.year,
                supporters = backing.yearSupporters,
                color = inspectionPink,
                modifier = Modifier.weight(1f),
            )
        }
        // Built from the same backing value as the metrics above, so the breakdown cannot disagree
        // with the totals.
        BackingBreakdownTiles(backing)
        InspectionLabel(
            text = when {
                // The test-network check uses a prefix match and runs first, so any unit label
                // beginning with "TEST SOL" gets the no-real-funds note; only the exact label
                // "DEVNET SOL" counts as confirmed devnet backing, and every other label falls to
                // "NO CONFIRMED SUPPORT".
                backing.unitLabel.startsWith("TEST SOL") -> "PRIVATE TEST NETWORK \u00b7 NO REAL FUNDS"
                backing.unitLabel == "DEVNET SOL" -> "CONFIRMED DEVNET BACKING"
                else -> "NO CONFIRMED SUPPORT"
            },
            color = inspectionMuted,
        )
    }
}
