/*
 * Renders a full-width header row for the received-pitch list, with a cyan label at the start and
 * a muted count tag at the end, pushed apart by SpaceBetween and vertically centered.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class PitchesHeaderItem(
    private val pitches: List<ReceivedPitch>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ReceiptLabel(text = "YOUR RECEIVED PITCHES", color = receiveCyan)
            // The count is the size of the list passed to the constructor, so three pitches show
            // "3 SAVED" and an empty list shows "0 SAVED".
            ReceiptTag(text = "${pitches.size} SAVED", color = receiveMuted)
        }
    }
}
