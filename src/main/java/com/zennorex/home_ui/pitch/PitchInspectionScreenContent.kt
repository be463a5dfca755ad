/*
 * Draws the scrollable inspection view of one pitch deck and switches its actions between the
 * owner's view and a visitor's view. The deck feeds the telemetry, founder, video, carousel and
 * backing sections. The isOwnPitch flag decides which buttons appear and which callback each
 * two-way button fires. Every button only invokes a passed-in callback, and the only state kept
 * here is the scroll position.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * With isOwnPitch false, the create, edit video, send, share QR, receiving wallet and manage
 * callbacks are never invoked. With it true, onSupport and onPass are never invoked.
 */
@Composable
internal fun PitchInspectionContent(
    padding: PaddingValues,
    deck: DemoPitchDeck,
    isOwnPitch: Boolean,
    onCreatePitch: () -> Unit,
    onEditVideo: () -> Unit,
    onSendOwnPitch: () -> Unit,
    onSupport: () -> Unit,
    onDonate: () -> Unit,
    onSharePitch: () -> Unit,
    onShareQr: () -> Unit,
    onReceivingWallet: () -> Unit,
    onManageOwnPitch: () -> Unit,
    onPass: () -> Unit
) {
    // Keyed by deck id so the scroll state belongs to the inspected deck
    key(deck.id) {
        // The caller's insets are applied before verticalScroll, so they stay fixed while the
        // content scrolls. The horizontal and 32dp bottom padding come after it, so they sit
        // inside the scrolled content and the bottom gap only appears at the end of the scroll.
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp)
        ) {
            // Sections stack top to bottom in this order, 16dp apart.
            InspectionTelemetry(deck)
            InspectionFounder(deck)
            if (isOwnPitch) {
                OutlinedButton(
                    onClick = onCreatePitch,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Create pitch")
                }
            }
            if (isOwnPitch) {
                OutlinedButton(
                    onClick = onEditVideo,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label follows whether the deck has a video. A deck whose videoURL is
                    // null shows "Add video".
                    Text(text = if (deck.videoURL != null) "Edit video" else "Add video")
                }
            }
            // The video section is shown to owners and visitors alike, but only when a video URL
            // exists.
            if (deck.videoURL != null) {
                PitchVideoSection(deck)
            }
            InspectionCarousel(deck)
            InspectionBacking(deck)
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            ) {
                // This primary action sends the pitch for its owner and offers support to anyone
                // else. The glow radius of 24.0f becomes a 24dp cyan-tinted shadow, and the button
                // is at least 72dp tall so it stands out from the outlined buttons.
                Button(
                    onClick = if (isOwnPitch) onSendOwnPitch else onSupport,
                    modifier = Modifier
                        .fillMaxWidth()
                        .inspectionGlow(inspectionCyan, 24.0f)
                        .heightIn(min = 72.dp),
                    enabled = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = inspectionCyan,
                        contentColor = inspectionNight
                    ),
                    contentPadding = PaddingValues(16.dp)
                ) {
                    Text(text = if (isOwnPitch) "Send pitch" else "Support")
                }
                // Donate and Share pitch appear in both modes.
                OutlinedButton(
                    onClick = onDonate,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Donate")
                }
                if (isOwnPitch) {
                    // This panel receives no deck or callback, and it sits between Donate and
                    // Share pitch only for the owner.
                    SharingSettingsPanel()
                }
                OutlinedButton(
                    onClick = onSharePitch,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Share pitch")
                }
                if (isOwnPitch) {
                    OutlinedButton(
                        onClick = onShareQr,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = "Share QR")
                    }
                }
                if (isOwnPitch) {
                    OutlinedButton(
                        onClick = onReceivingWallet,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = "Receiving wallet")
                    }
                }
                // The closing action is Manage pitch for the owner and Pass for a visitor. It has
                // pink text on the inspectionHigh background and a 48dp minimum height.
                Button(
                    onClick = if (isOwnPitch) onManageOwnPitch else onPass,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = inspectionHigh,
                        contentColor = inspectionPink
                    )
                ) {
                    Text(text = if (isOwnPitch) "Manage pitch" else "Pass")
                }
            }
        }
    }
}

// Soft coloured glow drawn behind the primary action
private fun Modifier.inspectionGlow(color: Color, radius: Float): Modifier =
    this.shadow(
        elevation = radius.dp,
        shape = RoundedCornerShape(8.dp),
        ambientColor = color,
        spotColor = color
    )
