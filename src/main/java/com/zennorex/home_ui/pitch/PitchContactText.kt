/*
 * Composable that shows a registered profile's contact text in the qrMuted colour and QrBody font.
 */
package com.zennorex.home_ui.pitch

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PitchContactText(person: RegisteredProfile) {
    Text(text = person.contact, color = qrMuted, fontFamily = QrBody)
}
