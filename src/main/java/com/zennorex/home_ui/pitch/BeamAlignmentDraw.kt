/*
 * Draws a small icon on a fixed 64-by-48 unit grid that is stretched to the canvas by separate
 * horizontal and vertical scale factors. It draws two rounded outlines side by side, the left one
 * dashed, each with a ring inside, and a cyan arc between them.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * On a 128-by-96 px canvas both scales are 2, so the left outline starts at x 12 px and is 44 px
 * wide.
 */
private val BeamAlignmentDraw: DrawScope.() -> Unit = {
    val scaleX = size.width / 64f
    val scaleY = size.height / 48f
    // Two device outlines side by side; the first one is drawn dashed
    listOf(6f to beamWhite, 36f to beamGreen).forEachIndexed { index, (left, color) ->
        drawRoundRect(
            color = color,
            topLeft = Offset(left * scaleX, 6f * scaleY),
            size = Size(22f * scaleX, 36f * scaleY),
            cornerRadius = CornerRadius(3f * scaleX),
            style = Stroke(
                width = 1.5.dp.toPx(),
                pathEffect = if (index == 0) PathEffect.dashPathEffect(floatArrayOf(3f, 3f)) else null
            )
        )
        // Left plus 11 is half the 22-unit outline width, so the ring is centred horizontally. Its
        // radius uses only scaleX, so it stays circular.
        drawCircle(
            color = color,
            radius = 4f * scaleX,
            center = Offset((left + 11f) * scaleX, 18f * scaleY),
            style = Stroke(width = 1.dp.toPx())
        )
    }
    drawArc(
        color = beamCyan,
        startAngle = 210f,
        sweepAngle = 120f,
        useCenter = false,
        topLeft = Offset(23f * scaleX, 13f * scaleY),
        size = Size(15f * scaleX, 14f * scaleY),
        style = Stroke(width = 1.5.dp.toPx())
    )
}
