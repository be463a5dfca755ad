/*
 * Draws a full-width outlined button that opens and closes a dropdown menu. The open flag lives in
 * a MutableState owned by the caller, so the button, the menu's dismiss handler and the menu item
 * all read and write the same value. The menu holds a heading and one item, which closes the menu
 * and then runs the HardwareScreenNfcSettings action. The caller passes in all colours and fonts.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.stringResource

/**
 * The receiver is BoxWithConstraintsScope so that the dropdown can read maxWidth.
 */
@Composable
@Suppress("MaxLineLength", "MagicNumber", "LongMethod", "LongParameterList")
internal fun BoxWithConstraintsScope.HardwareScreenMenuContent(
    night: Color,
    white: Color,
    cyan: Color,
    themeMenuOpen: MutableState<Boolean>,
    panel: Color,
    mono: FontFamily,
    symbols: FontFamily,
    context: Context,
) {
    // Each run of this composable builds a new action object, because it is not remembered. Since
    // it is a () -> Unit, it is called like a lambda.
    val onOpenNfc = HardwareScreenNfcSettings(context)
    // A click flips the flag, so a second tap on the button closes a menu that is already open.
    OutlinedButton(
        onClick = { themeMenuOpen.value = !themeMenuOpen.value },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics { role = Role.Button },
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, cyan),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = night,
            contentColor = white,
        ),
    ) { HardwareScreenButtonLabel(mono, cyan, symbols) }
    // width(maxWidth) sizes the menu to the enclosing box's maximum width, so it lines up with the
    // fillMaxWidth button.
    DropdownMenu(
        expanded = themeMenuOpen.value,
        onDismissRequest = { themeMenuOpen.value = false },
        modifier = Modifier
            .width(maxWidth)
            .background(panel),
    ) {
        // This plain Text is a heading and cannot be clicked, unlike the DropdownMenuItem below
        // it.
        Text(
            text = stringResource(Res.string.hardware_menu_settings),
            color = cyan,
            fontFamily = mono,
            fontSize = 10.sp,
            letterSpacing = 1.5.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // The menu is collapsed before the settings screen is launched, so it is not still
        // expanded when the user comes back.
        DropdownMenuItem(
            onClick = {
                themeMenuOpen.value = false
                onOpenNfc()
            },
        ) {
            Text(
                text = stringResource(Res.string.hardware_menu_nfc_settings),
                color = white,
                fontFamily = mono,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
internal fun RowScope.HardwareScreenButtonLabel(mono: FontFamily, cyan: Color, symbols: FontFamily) {
    // weight(1f) makes the label take up the spare row width, which pushes the arrow to the
    // button's end.
    Text(stringResource(Res.string.hardware_menu_settings), fontFamily = mono, fontSize = 12.sp, modifier = Modifier.weight(1f))
    Text("▾", color = cyan, fontFamily = symbols, fontSize = 20.sp)
}
