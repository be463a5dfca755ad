package com.zennorex.core_ui.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Paints what the element draws with a gradient from [start] to [end], keeping its shape.
 */
fun Modifier.withLinearGradient(start: Color, end: Color): Modifier = this
    .graphicsLayer(alpha = 0.99f)
    .drawWithCache {
        val brush = Brush.linearGradient(listOf(start, end))
        onDrawWithContent {
            drawContent()
            drawRect(brush, blendMode = BlendMode.SrcAtop)
        }
    }
