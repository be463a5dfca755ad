/*
 * Draws a row of two equal-width tiles comparing money raised through support and through
 * donations, taken from a DeckBackingDisplay. Each tile stacks a colored label, the bucket's total
 * and a count line, and a missing bucket shows placeholder text instead.
 */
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

// Two tiles: raised through support vs donations.

@Composable
fun BackingBreakdownTiles(backing: DeckBackingDisplay) {
    // Returns before emitting any layout, so the whole row disappears only when both buckets are
    // null; with one null, both tiles still render.
    if (backing.support == null && backing.donations == null) return
    val mono = FontFamily(Font(R.font.jetbrains_mono))
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Order matters: index 0 gets the accent color and index 1 the success color, so swapping
        // entries swaps colors.
        listOf(
            Triple("RAISED THROUGH SUPPORT", backing.support, "supporters"),
            Triple("RAISED THROUGH DONATIONS", backing.donations, "donors")
        ).forEachIndexed { i, (label, bucket, countLabel) ->
            val accent = if (i == 0) PitchColors.accent else PitchColors.success
            // Each tile takes weight 1f, so the two split the row width equally after the 8dp gap.
            Column(
                Modifier
                    .weight(1f)
                    .background(PitchColors.night, RoundedCornerShape(8.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    label,
                    color = accent,
                    fontSize = 9.sp,
                    fontFamily = mono,
                    lineHeight = 13.sp
                )
                // A null bucket shows an em dash in place of the total.
                Text(
                    bucket?.total ?: "—",
                    color = PitchColors.ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = mono
                )
                // The count always reads the bucket's supporters field; only the word differs, so
                // a donations bucket with supporters 12 shows "12 donors".
                Text(
                    if (bucket == null) "Unavailable" else "${bucket.supporters} $countLabel",
                    color = PitchColors.muted,
                    fontSize = 10.sp,
                    fontFamily = mono
                )
            }
        }
    }
}
