/*
 * Paints a radar-style backdrop onto whatever DrawScope it is invoked with. It layers a soft cyan
 * radial wash, a grid of faint dots, three stroked concentric rings and two short vertical caps
 * crossing the outer ring at top and bottom. Ring geometry comes from the canvas center and a
 * radius tied to height, so only the dot grid depends on width.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Background radar: vignette, star dots, three concentric rings, and cyan edge caps.
 */
internal object ReceivePitchCanvas : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val center = canvas.center
        // The outer ring radius is 42% of the height. For example, a 500px-tall canvas gives
        // 210px.
        val radarRadius = canvas.size.height * 0.42f

        // With no size given, the rect fills the whole canvas. The gradient fades from the centre
        // to fully transparent at 1.8 times the ring radius.
        canvas.drawRect(
            brush = Brush.radialGradient(
                colors = listOf(receiveCyan.copy(alpha = 0.15f), Color.Transparent),
                center = center,
                radius = radarRadius * 1.8f,
            ),
        )

        val dotSpacing = with(canvas) { 16.dp.toPx() }
        val dotRadius = with(canvas) { 1.dp.toPx() }
        // The grid starts 10dp in horizontally and 4dp down, then steps 16dp both ways. A dot is
        // drawn only while its centre is still less than the width or height.
        var x = with(canvas) { 10.dp.toPx() }
        while (x < canvas.size.width) {
            var y = with(canvas) { 4.dp.toPx() }
            while (y < canvas.size.height) {
                canvas.drawCircle(
                    color = receiveCyan.copy(alpha = 0.15f),
                    radius = dotRadius,
                    center = Offset(x, y),
                )
                y += dotSpacing
            }
            x += dotSpacing
        }

        // Index 1 (the 0.78 ring) is lime and the others are cyan. With a 210px radius the rings
        // are 210, 163.8 and 121.8px.
        listOf(1.0f, 0.78f, 0.58f).forEachIndexed { index, multiplier ->
            canvas.drawCircle(
                color = if (index == 1) receiveLime.copy(alpha = 0.25f) else receiveCyan.copy(alpha = 0.30f),
                radius = radarRadius * multiplier,
                center = center,
                style = Stroke(width = with(canvas) { 1.dp.toPx() }),
            )
        }

        // The top cap starts 6dp outside the outer ring and ends 10dp inside it. The bottom cap
        // mirrors this.
        canvas.drawLine(
            color = receiveCyan,
            start = Offset(center.x, center.y - radarRadius - with(canvas) { 6.dp.toPx() }),
            end = Offset(center.x, center.y - radarRadius + with(canvas) { 10.dp.toPx() }),
            strokeWidth = with(canvas) { 2.dp.toPx() },
        )
        canvas.drawLine(
            color = receiveCyan,
            start = Offset(center.x, center.y + radarRadius - with(canvas) { 10.dp.toPx() }),
            end = Offset(center.x, center.y + radarRadius + with(canvas) { 6.dp.toPx() }),
            strokeWidth = with(canvas) { 2.dp.toPx() },
        )
    }
}
