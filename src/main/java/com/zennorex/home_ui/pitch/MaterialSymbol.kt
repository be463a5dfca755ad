/*
 * Draws one glyph of the bundled material_symbols font as a 24 sp icon, and keeps the glyph
 * strings as named constants. A non-null content description is set as semantics; with null, no
 * description is added.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/** Code points of the material_symbols font. */
internal object MaterialSymbols {
    const val ArrowBack = "\ue5c4"
}

/** One glyph of the material_symbols font as an icon. */
@Composable
internal fun MaterialSymbol(glyph: String, contentDescription: String?, color: Color) = Text(
    glyph,
    Modifier.semantics { if (contentDescription != null) this.contentDescription = contentDescription },
    color,
    fontSize = 24.sp,
    fontFamily = FontFamily(Font(R.font.material_symbols)),
)
