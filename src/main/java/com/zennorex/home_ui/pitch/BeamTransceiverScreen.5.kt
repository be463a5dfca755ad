package com.zennorex.home_ui.pitch

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

private val BeamMono = FontFamily(Font(R.font.jetbrains_mono))

private val BeamSymbols = FontFamily(Font(R.font.material_symbols))

@Composable
private fun BeamNav(
    icon: String,
    label: String,
    active: Boolean,
    modifier: Modifier,
    action: (() -> Unit)?
) {
    // A null action leaves the item with no click handling, and the icon and label below fade to
    // 40% alpha so the item reads as disabled.
    val clickable = if (action == null) Modifier else Modifier.clickable(onClick = action)
    Column(
        modifier
            .fillMaxHeight()
            .then(clickable)
            .background(if (active) BeamCyan.copy(alpha = 0.035f) else Color.Transparent),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The active state takes priority: an active item is drawn in full cyan even when it has
        // no action.
        BeamSymbol(icon, if (active) BeamCyan else BeamMuted.copy(alpha = if (action == null) 0.4f else 1f), 22)
        BeamLabel(label, if (active) BeamCyan else BeamMuted.copy(alpha = if (action == null) 0.4f else 1f), 9)
    }
}

/**
 * Line height is always four sp above the font size, so the default size of 9 gives a 13sp line.
 */
@Composable
private fun BeamLabel(text: String, color: Color, size: Int = 9, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = size.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = BeamMono,
        letterSpacing = 0.4.sp,
        lineHeight = (size + 4).sp,
    )
}

/**
 * The icon string is drawn in the symbols font, not as plain text.
 */
@Composable
private fun BeamSymbol(text: String, color: Color, size: Int) = Text(text, color = color, fontSize = size.sp, fontFamily = BeamSymbols)

@Composable
internal fun BeamImage(asset: String, description: String, modifier: Modifier) {
    val context = LocalContext.current
    // Decode the asset once per asset name and keep it across recompositions.
    val image = remember(asset) { context.assets.open(asset).use { BitmapFactory.decodeStream(it).asImageBitmap() } }
    Image(image, description, modifier, contentScale = ContentScale.Crop)
}
