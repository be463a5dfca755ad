/*
 * Builds the header row shown as an item of a lazy list: a bordered logo image, a title and
 * subtitle column, and a DEMO tag. Whether the tag appears is fixed by the flag passed at
 * construction.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Wordmark header: clipped "PitchSwipe" logo, name, and a Demo tag in demo mode.
 */
internal class ReceivePitchRow(private val isDemo: Boolean) {

    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Logo clipped to a rounded square with a cyan border.
            ReceiptAsset(
                name = "emblem.png",
                description = "PitchSwipe",
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, receiveCyan.copy(alpha = 0.40f), RoundedCornerShape(8.dp)),
            )
            // Weight 1f gives the column all width left after the logo, the 10dp gaps and the
            // optional tag. This keeps the tag pinned to the row's end.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // The negative 0.8sp letter spacing tightens the 25sp extra-bold title.
                Text(
                    text = "PITCHSWIPE",
                    color = receiveText,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-0.8).sp,
                )
                ReceiptLabel(text = "RECEIVED PITCHES", color = receiveMuted)
            }
            // When the flag is false the tag is not composed at all. The weighted column then
            // takes its space.
            if (isDemo) {
                ReceiptTag(text = "DEMO", color = receivePink)
            }
        }
    }
}
