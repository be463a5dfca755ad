/*
 * Named colours shared by the screens, written as ARGB with the alpha byte at full.
 */
package com.zennorex.core_ui.theme

import androidx.compose.ui.graphics.Color

val pink = Color(0xFFFD267A)
val orange = Color(0xFFFF6036)
val systemGray4 = Color(0xFFD1D1D6)
val UltramarineBlue = Color(0xFF4166F5)
val LightLightGray = Color(0xFFE8E8E8)
