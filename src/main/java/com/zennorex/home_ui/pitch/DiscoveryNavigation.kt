/*
 * Draws four equal-width tabs for the BEAM, DECKS, CONTACTS and MY PITCH pages, each calling its
 * own callback.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Bottom navigation between the discovery pages; the page named by [active] is highlighted. */
@Composable
fun DiscoveryNavigation(active: String, onBeam: () -> Unit, onDecks: () -> Unit, onContacts: () -> Unit, onMyPitch: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(PitchColors.night).padding(vertical = 4.dp)) {
        // The tab whose label equals active is drawn bold in the accent colour, so active must
        // match a label exactly, for example "MY PITCH".
        listOf("BEAM" to onBeam, "DECKS" to onDecks, "CONTACTS" to onContacts, "MY PITCH" to onMyPitch).forEach { (label, onClick) ->
            TextButton(onClick, Modifier.weight(1f)) {
                Text(label, color = if (label == active) PitchColors.accent else PitchColors.muted, fontSize = 11.sp, fontWeight = if (label == active) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}
