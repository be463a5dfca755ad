package com.zennorex.home_ui.pitch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/**
 * Top-level so it is built once and every inspection heading shares it, rather than being
 * recreated on each composition.
 */
val InspectionHeadingFont = FontFamily(Font(R.font.space_grotesk))

// Stacks a label, the backed amount and the contributor count; a negative count means it is unavailable.
@Composable
private fun InspectionBackingMetric(label: String, amount: String, supporters: Int, color: Color, modifier: Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        InspectionLabel(label, InspectionMuted)
        Text(amount, color = color, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = InspectionHeadingFont, lineHeight = 28.sp)
        // Zero is a real count and shows "0 contributors"; only values below zero switch to the
        // fallback text.
        InspectionLabel(if (supporters < 0) "Unavailable" else "$supporters contributors", InspectionCyan)
    }
}
