/*
 * Shared building blocks for the pitch screens: a full-screen gradient backdrop, a rounded result
 * panel, a selectable chip and a tinted icon, all coloured from PitchColors. Each one takes its
 * content or click handler from the caller and holds no state, so selection and clicks stay with
 * the screen that uses it.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The screens' full-size background, from the theme's background down to its night colour. */
@Composable
internal fun PitchBackdrop(content: @Composable BoxScope.() -> Unit) {
    // The content lambda runs in BoxScope, so children can use Box alignment modifiers against the
    // whole screen.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(PitchColors.background, PitchColors.night))), content = content)
}

/** A rounded panel for one block of results. */
@Composable
internal fun PitchPanel(content: @Composable ColumnScope.() -> Unit) {
    // The background is drawn before the padding, so the rounded fill covers the full width and
    // the 16dp inset applies only to the content.
    Column(Modifier.fillMaxWidth().background(PitchColors.panel, RoundedCornerShape(12.dp)).padding(16.dp), content = content)
}

/** A choice chip: the selected one is outlined in the accent colour. */
@Composable
internal fun PitchFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The modifier is clickable only, so the chip keeps its natural size and the whole rounded
    // surface takes the tap.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) PitchColors.accentSurface else PitchColors.panel,
        border = BorderStroke(1.dp, if (selected) PitchColors.accent else PitchColors.border),
    ) {
        // The selected state changes three colours together: surface, border and label, with
        // accent and accentSurface replacing panel, border and body.
        Text(label, Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = if (selected) PitchColors.accent else PitchColors.body, fontSize = 13.sp)
    }
}

/**
 * Defaults the tint to the accent colour. Passing a null contentDescription leaves the icon
 * without a spoken label.
 */
@Composable
internal fun PitchIcon(icon: ImageVector, contentDescription: String?, tint: Color = PitchColors.accent) {
    Icon(icon, contentDescription, tint = tint)
}
