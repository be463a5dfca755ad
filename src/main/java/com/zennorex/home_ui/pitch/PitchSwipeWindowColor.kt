/*
 * Loads the saved theme once per application context through remember, then returns the night
 * color, so the window starts with the stored theme.
 */
@file:JvmName("PitchAppearanceKt")

package com.zennorex.home_ui.pitch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun pitchSwipeWindowColor(): Color {
    val context = LocalContext.current.applicationContext
    remember(context) { PitchAppearance.load(context) }
    return PitchColors.night
}
