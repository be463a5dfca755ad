/*
 * Fills a closed six-vertex polygon with one color; every vertex is a fraction of canvas width or
 * height, so the shape scales with the drawn area.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class DrawBolt(
    private val night: Color,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val bolt = Path().apply {
            // On a 100x50 canvas the vertices run (60,0), (13,30), (46,30), (34,50), (87,19),
            // (54,19).
            moveTo(canvas.size.width * 0.60f, 0f)
            lineTo(canvas.size.width * 0.13f, canvas.size.height * 0.60f)
            lineTo(canvas.size.width * 0.46f, canvas.size.height * 0.60f)
            lineTo(canvas.size.width * 0.34f, canvas.size.height)
            lineTo(canvas.size.width * 0.87f, canvas.size.height * 0.38f)
            lineTo(canvas.size.width * 0.54f, canvas.size.height * 0.38f)
            close()
        }
        canvas.drawPath(bolt, night)
    }
}
