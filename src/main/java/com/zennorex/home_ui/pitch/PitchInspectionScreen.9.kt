package com.zennorex.home_ui.pitch

import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

internal val InspectionMonoFont = FontFamily(Font(R.font.jetbrains_mono))
private val InspectionSymbolFont = FontFamily(Font(R.font.material_symbols))

// Font families and the small composables that draw the inspection image,
// label and symbol, plus a glow modifier.
@Composable
internal fun InspectionImage(asset: String, description: String, modifier: Modifier) {
    // A bare file name is looked up under discovery/, so "a.png" opens discovery/a.png; anything
    // containing a slash is used as a path from the assets root.
    val resolvedAsset = if (asset.contains('/')) asset else "discovery/$asset"
    val context = LocalContext.current
    // Decoding is keyed on the resolved path, so it reruns only when the path changes. A missing
    // asset makes open throw during composition.
    val bitmap = remember(resolvedAsset) {
        context.assets.open(resolvedAsset).use { BitmapFactory.decodeStream(it).asImageBitmap() }
    }
    Image(
        bitmap = bitmap,
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun InspectionLabel(text: String, color: Color, modifier: Modifier = Modifier) {
    Text(
        text = text,
        color = color,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = InspectionMonoFont,
        lineHeight = 12.sp,
        letterSpacing = 0.5.sp,
        modifier = modifier,
    )
}

@Composable
private fun InspectionSymbol(glyph: String, color: Color, size: Int, description: String? = null) {
    // Without a description the symbol gets no content description.
    val symbolModifier = Modifier
        .size(size.dp)
        .then(if (description == null) Modifier else Modifier.semantics { contentDescription = description })

    // Font padding is off and line height equals font size, so the glyph fills the size.dp box.
    Text(
        text = glyph,
        color = color,
        fontFamily = InspectionSymbolFont,
        fontSize = size.sp,
        lineHeight = size.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        modifier = symbolModifier,
    )
}

private fun Modifier.inspectionGlow(color: Color, radius: Float): Modifier =
    drawBehind {
        val paint = Paint().apply {
            // The glow is always drawn at half alpha, replacing whatever alpha the given color
            // had.
            this.color = color.copy(alpha = 0.5f).toArgb()
            // BlurMaskFilter takes its radius in pixels, so the radius is scaled by the screen
            // density; radius 4 at density 2.5 blurs over 10 px.
            maskFilter = BlurMaskFilter(radius * density, BlurMaskFilter.Blur.NORMAL)
        }
        this.drawContext.canvas.nativeCanvas.drawRoundRect(
            0f,
            0f,
            size.width,
            size.height,
            8.dp.toPx(),
            8.dp.toPx(),
            paint,
        )
    }
