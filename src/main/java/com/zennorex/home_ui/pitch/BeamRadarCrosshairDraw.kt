/*
 * Paints a layered radar backdrop: a faint full-size cyan panel, a smaller green panel, a cyan
 * radial glow fading to transparent, three concentric rings and four axis ticks. Sizes come from
 * radius, which is half the shorter side, so rings fit inside non-square canvases.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Later calls paint over earlier ones, so this order sets the layering. On a 200-by-100 px canvas
 * the radius is 50. The inner panel is 84 px square, placed 8 px from the top-left corner. The
 * ticks run from 33 to 44 px out from the centre.
 */
private val BeamRadarCrosshairDraw: DrawScope.() -> Unit = {
    val center = Offset(size.width / 2f, size.height / 2f)
    val radius = size.minDimension / 2f
    drawRoundRect(
        color = beamCyan.copy(alpha = 0.04f),
        cornerRadius = CornerRadius(12.dp.toPx())
    )
    drawRoundRect(
        color = beamGreen.copy(alpha = 0.075f),
        topLeft = Offset(radius * 0.16f, radius * 0.16f),
        size = Size(radius * 1.68f, radius * 1.68f),
        cornerRadius = CornerRadius(12.dp.toPx())
    )
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(beamCyan.copy(alpha = 0.30f), Color.Transparent),
            center = center,
            radius = radius
        ),
        radius = radius,
        center = center
    )
    drawCircle(
        color = beamMuted.copy(alpha = 0.30f),
        radius = radius * 0.92f,
        center = center,
        style = Stroke(width = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(3f, 4f)))
    )
    drawCircle(
        color = beamCyan.copy(alpha = 0.50f),
        radius = radius * 0.74f,
        center = center,
        style = Stroke(width = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f, 3f)))
    )
    drawCircle(
        color = beamGreen.copy(alpha = 0.30f),
        radius = radius * 0.52f,
        center = center,
        style = Stroke(width = 1.dp.toPx())
    )
    // Tick marks pointing up, down, left and right
    listOf(
        Offset(0f, -1f), Offset(0f, 1f), Offset(-1f, 0f), Offset(1f, 0f)
    ).forEach { direction ->
        drawLine(
            color = beamCyan,
            start = center + direction * (radius * 0.66f),
            end = center + direction * (radius * 0.88f),
            strokeWidth = 1.5.dp.toPx()
        )
    }
}
