/*
 * Draws the top row of a discovery page: a bold title that takes the free width, a button that
 * adds the demo pitches, and one page action.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/** Top bar of a discovery page: its title, one action (enabled or not) and the demo-pitch loader. */
@Composable
fun DiscoveryHeader(title: String, actionLabel: String, actionEnabled: Boolean, onAction: () -> Unit, onLoadSamples: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(PitchColors.night).padding(horizontal = 16.dp, vertical = 10.dp),
        Arrangement.spacedBy(8.dp),
        Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title the space the buttons leave, which pushes the buttons to the
        // right end.
        Text(title, Modifier.weight(1f), PitchColors.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily(Font(R.font.space_grotesk)))
        // The demo loader is always enabled, unlike the action button.
        TextButton(onLoadSamples) { Text("Add Demo Pitches", color = PitchColors.accent, fontSize = 12.sp) }
        // When the action is disabled, its text also switches to the muted colour, so it reads as
        // greyed out.
        TextButton(onAction, enabled = actionEnabled) { Text(actionLabel, color = if (actionEnabled) PitchColors.pink else PitchColors.muted, fontSize = 12.sp) }
    }
}
