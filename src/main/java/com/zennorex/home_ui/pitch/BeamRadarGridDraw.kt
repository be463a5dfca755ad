/*
 * Fills the canvas with faint cyan dots on a 16 dp grid, starting 8 dp in from the top-left; no
 * dot is drawn at or past the right and bottom edges.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private val BeamRadarGridDraw: DrawScope.() -> Unit = {
    val spacing = 16.dp.toPx()
    var x = 8.dp.toPx()
    while (x < size.width) {
        var y = 8.dp.toPx()
        while (y < size.height) {
            drawCircle(beamCyan.copy(alpha = 0.18f), radius = 1.dp.toPx(), center = Offset(x, y))
            y += spacing
        }
        x += spacing
    }
}
