/*
 * Builds five outline icons, each once when the object first loads, on a 24 by 24 viewport. Each
 * icon hands its path commands to the shared outline helper, which gives all of them the same
 * white, round-ended 1.8-unit stroke and no fill.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

internal object DiscoveryIcons {
    val decks: ImageVector = outline("Decks") {
        // The card rectangle is closed, but the two side brackets are not, so they draw as
        // three-sided strokes open toward the card.
        moveTo(8f, 3f); lineTo(16f, 3f); lineTo(16f, 21f); lineTo(8f, 21f); close()
        moveTo(4f, 6f); lineTo(2f, 6f); lineTo(2f, 18f); lineTo(4f, 18f)
        moveTo(20f, 6f); lineTo(22f, 6f); lineTo(22f, 18f); lineTo(20f, 18f)
    }
    val received: ImageVector = outline("Received") {
        moveTo(3f, 3f); lineTo(21f, 3f); lineTo(21f, 21f); lineTo(3f, 21f); close()
        moveTo(12f, 6f); lineTo(12f, 14f); moveTo(8f, 10f); lineTo(12f, 14f); lineTo(16f, 10f)
        moveTo(3f, 16f); lineTo(8f, 16f); lineTo(10f, 18f); lineTo(14f, 18f); lineTo(16f, 16f); lineTo(21f, 16f)
    }
    val hardware: ImageVector = outline("NFC hardware") {
        moveTo(4f, 2f); lineTo(20f, 2f); lineTo(20f, 22f); lineTo(4f, 22f); close()
        moveTo(8f, 7f); lineTo(8f, 17f); lineTo(12f, 17f); lineTo(12f, 7f); lineTo(16f, 7f); lineTo(16f, 17f)
    }
    val beam: ImageVector = outline("Beam") {
        // Control points on the viewport edges pull each outer arc to x = 1.25 at mid-height,
        // since (5 + 0 + 0 + 5) / 8 = 1.25, so the stroke stays inside the 24-unit box.
        moveTo(5f, 4f); curveTo(0f, 8f, 0f, 16f, 5f, 20f)
        moveTo(19f, 4f); curveTo(24f, 8f, 24f, 16f, 19f, 20f)
        moveTo(8f, 7f); curveTo(5f, 10f, 5f, 14f, 8f, 17f)
        moveTo(16f, 7f); curveTo(19f, 10f, 19f, 14f, 16f, 17f)
        moveTo(12f, 10f); lineTo(12f, 14f)
    }

    /**
     * The closed six-point polygon draws the bolt as one hollow outline.
     */
    val bolt: ImageVector = outline("View pitch") {
        moveTo(14f, 2f)
        lineTo(5f, 14f)
        lineTo(11f, 14f)
        lineTo(10f, 22f)
        lineTo(20f, 9f)
        lineTo(13f, 9f)
        close()
    }

    /**
     * Only a stroke is passed, so addPath leaves fill null and closed shapes stay hollow; the
     * 24-unit viewport matches the 24dp size, so one path unit is one dp.
     */
    private fun outline(name: String, draw: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
            PathBuilder().apply(draw).nodes,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()
}
