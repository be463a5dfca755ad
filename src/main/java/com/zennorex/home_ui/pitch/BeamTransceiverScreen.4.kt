package com.zennorex.home_ui.pitch

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class BeamMotionSnapshot(val azimuthDeg: Float = 0f, val pitchDeg: Float = 0f, val isStable: Boolean = false)

data class BeamTransmissionConfig(val distance: String, val distanceMeters: Int, val bitsPerPixel: Int, val timeMs: Int)

private val BeamNight get() = Color(0xFF08131D)

private val BeamInk get() = Color(0xFF102432)

private val BeamPanel get() = Color(0xFF132C3A)

private val BeamLine get() = Color(0xFF1E3C4B)

private val BeamCyan get() = Color(0xFF55E6C0)

private val BeamAmber get() = Color(0xFFFFB454)

private val BeamCoral get() = Color(0xFFFF6B5F)

private val BeamSky get() = Color(0xFF6BB3FF)

private val BeamMuted get() = Color(0xFF8FA8B6)

@Composable
private fun BeamSymbol(symbol: String, color: Color, sizeSp: Int) = Text(
    text = symbol,
    color = color,
    fontSize = sizeSp.sp,
    fontWeight = FontWeight.SemiBold,
)

// Small panel showing how to hold the two devices against each other.
@Composable
private fun BeamAlignment() {
    Box(
        modifier = Modifier.size(80.dp, 64.dp)
            .background(BeamNight, RoundedCornerShape(4.dp)),
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize().padding(8.dp),
        ) {
            // After the 8dp padding on each side, the canvas is 64x48dp. Every rectangle is a
            // fraction of w and h: the side blocks span 0.05–0.25 and 0.75–0.95, and the cyan
            // frame spans 0.35–0.65, centred.
            val w = size.width; val h = size.height
            // Stroke(2f) is in pixels, not dp, so the outline keeps the same pixel width at every
            // density.
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.1f, h * 0.05f), size = androidx.compose.ui.geometry.Size(w * 0.8f, h * 0.9f), style = Stroke(2f))
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.05f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.2f, h * 0.5f))
            drawRect(BeamLine, topLeft = androidx.compose.ui.geometry.Offset(w * 0.75f, h * 0.25f), size = androidx.compose.ui.geometry.Size(w * 0.2f, h * 0.5f))
            drawRect(BeamCyan, topLeft = androidx.compose.ui.geometry.Offset(w * 0.35f, h * 0.15f), size = androidx.compose.ui.geometry.Size(w * 0.3f, h * 0.7f), style = Stroke(2f))
        }
        // Box draws later children on top, so this label's own background covers the canvas lines
        // behind it.
        BeamLabel("HOLD CLOSE", BeamCyan, 8, modifier = Modifier.align(Alignment.BottomCenter).background(BeamNight))
    }
}

@Composable
private fun BeamMode(icon: String, label: String, selected: Boolean, tint: Color, modifier: Modifier, onClick: () -> Unit) {
    // Clip comes before background and clickable so the tint and the press ripple both follow the
    // rounded corners. Padding comes last, so the padded area is tappable too.
    Row(
        modifier = modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(4.dp))
            .background(if (selected) tint else Color.Transparent).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center,
    ) {
        // When selected, the content switches to BeamNight so it stays readable on the tint.
        BeamSymbol(icon, if (selected) BeamNight else BeamMuted, 16)
        Spacer(Modifier.width(4.dp))
        BeamLabel(label, if (selected) BeamNight else BeamMuted, 9)
    }
}
