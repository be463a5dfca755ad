/*
 * Renders a registration form that collects a display name and a contact, then hands both strings
 * to the caller through onRegister. The caller owns the outcome: it drives busy while registration
 * runs and supplies any error text, and this screen only reflects those values. While busy, the
 * fields, back button and submit button are disabled, system back is swallowed, and progress
 * indicators appear. Field text is kept in saveable state seeded from the initial values, so it
 * survives recreation without the caller storing it.
 */
package com.zennorex.home_ui.pitch

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennorex.home_ui.R

/**
 * Each font family is built once at file load and shared by every composition of this screen.
 */
private val RegistrationHeading = FontFamily(Font(R.font.space_grotesk))
private val RegistrationBody = FontFamily(Font(R.font.inter))
private val RegistrationMono = FontFamily(Font(R.font.jetbrains_mono))
/**
 * These are getters rather than stored values, so each read goes back to PitchColors and picks up
 * whatever it returns at that moment.
 */
private val registrationCyan get() = PitchColors.accent
private val registrationNight get() = PitchColors.night
private val registrationPanel get() = PitchColors.panel
private val registrationWhite get() = PitchColors.ink
private val registrationMuted get() = PitchColors.muted

/**
 * Registration form for the user's personal QR: asks for a display name and a contact.
 */
@Composable
fun RegistrationScreen(
    onBack: (() -> Unit)? = null,
    onRegister: (String, String) -> Unit,
    busy: Boolean = false,
    error: String? = null,
    initialName: String = "",
    initialContact: String = ""
) {
    val context = LocalContext.current
    val focus = LocalFocusManager.current
    // The initial values only seed the state on first composition, and saved state wins after
    // recreation. If the caller later passes a different initialName or initialContact, the fields
    // keep what the user typed.
    var name by rememberSaveable { mutableStateOf(initialName) }
    var contact by rememberSaveable { mutableStateOf(initialContact) }
    // Only the display name enables the button, and a whitespace-only name does not count; a blank
    // contact is refused when registering. The button hands over the raw, untrimmed name, so
    // callers see any surrounding spaces.
    val canRegister = name.trim().isNotEmpty() && !busy
    // The logo is decoded from the asset once and remembered. Recomposition reuses the bitmap
    // instead of reopening and decoding the file.
    val logo = remember {
        context.assets.open("discovery/logo.png").use { BitmapFactory.decodeStream(it).asImageBitmap() }
    }
    // The empty handler consumes system back only while busy, so the user cannot leave
    // mid-registration. When not busy it is disabled, and back falls through to other handlers.
    BackHandler(enabled = busy) {}

    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().background(registrationNight).padding(16.dp), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
                // The back button appears only when the caller passes onBack. It is disabled while
                // busy, matching the BackHandler above.
                if (onBack != null) {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.semantics { contentDescription = "Back" }.size(44.dp).background(registrationPanel, RoundedCornerShape(8.dp)),
                        enabled = !busy
                    ) { MaterialSymbol(MaterialSymbols.ArrowBack, "Back", registrationWhite) }
                }
                // The logo and title sit in the same row as the optional back button, so the title
                // shifts left when onBack is null.
                Image(logo, "PitchSwipe logo", Modifier.size(30.dp).clip(RoundedCornerShape(7.dp)))
                Text("Register", color = registrationWhite, fontSize = 23.sp, fontWeight = FontWeight.Bold, fontFamily = RegistrationHeading)
            }
        },
        backgroundColor = PitchColors.background
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).imePadding().verticalScroll(rememberScrollState()).padding(20.dp),
            Arrangement.spacedBy(20.dp),
            Alignment.CenterHorizontally
        ) {
            // Hero card with the QR icon and headline
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Brush.linearGradient(listOf(registrationPanel, PitchColors.accentPanel)))
                    .border(1.dp, registrationCyan.copy(alpha = 0.22f), RoundedCornerShape(14.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The tile draws its background and border with the same 20.dp corner radius, so
                // the outline lines up with the fill.
                Box(
                    Modifier.size(72.dp)
                        .background(registrationCyan.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
                        .border(1.dp, registrationCyan.copy(alpha = 0.4f), RoundedCornerShape(20.dp)),
                    Alignment.Center
                ) {
                    // The glyph is drawn from the bundled symbols font rather than from an image
                    // resource. Its FontFamily is created inline on each composition, unlike the
                    // shared families at the top.
                    Text(
                        "\ue7fd",
                        color = registrationCyan,
                        fontSize = 38.sp,
                        fontFamily = FontFamily(Font(R.font.material_symbols))
                    )
                }
                Text("YOUR PERSONAL QR", color = registrationCyan, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = RegistrationMono)
                Text("Make the connection.", color = registrationWhite, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = RegistrationHeading, textAlign = TextAlign.Center)
                Text(
                    "Add your name. Share your QR.",
                    color = registrationMuted, fontSize = 14.sp, fontFamily = RegistrationBody, textAlign = TextAlign.Center
                )
            }

            // One colour set is shared by both fields, so a restyle applies to the name and
            // contact fields alike.
            val fieldColors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = registrationWhite, disabledTextColor = registrationMuted,
                backgroundColor = registrationNight, cursorColor = registrationCyan,
                focusedBorderColor = registrationCyan, unfocusedBorderColor = registrationMuted.copy(alpha = 0.5f),
                focusedLabelColor = registrationCyan, unfocusedLabelColor = registrationMuted
            )
            // ImeAction.Next with no keyboardActions falls back to the default behaviour, which
            // moves focus to the next field, the contact input.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                textStyle = LocalTextStyle.current.copy(fontSize = 16.sp, fontFamily = RegistrationBody),
                label = { Text("Display name") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors
            )
            // Pressing Done here only clears focus and hides the keyboard. It does not submit;
            // registering always takes a tap on the button.
            OutlinedTextField(
                value = contact,
                onValueChange = { contact = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                textStyle = LocalTextStyle.current.copy(fontSize = 16.sp, fontFamily = RegistrationBody),
                label = { Text("Email or phone") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focus.clearFocus() }
                ),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors
            )

            // This notice is always shown, regardless of busy or error.
            Text(
                "Anyone with your QR link can see your name and contact.",
                color = registrationMuted, fontSize = 12.sp, fontFamily = RegistrationBody,
                textAlign = TextAlign.Center, lineHeight = 18.sp
            )
            // Any non-null error is shown as given, including an empty string, which renders as an
            // empty panel. The caller must pass null to hide it.
            if (error != null) Text(
                error,
                Modifier.fillMaxWidth().background(registrationPanel, RoundedCornerShape(8.dp)).padding(14.dp),
                PitchColors.softPink, fontSize = 13.sp, fontFamily = RegistrationBody, lineHeight = 19.sp
            )
            // This bar and the spinner inside the button both key off busy alone, so they appear
            // and disappear together.
            if (busy) LinearProgressIndicator(
                Modifier.fillMaxWidth(),
                color = registrationCyan,
                backgroundColor = registrationPanel
            )
            // onClick re-checks canRegister even though enabled already uses it, so a stale click
            // cannot submit while busy. For example, a name of three spaces trims to empty, so the
            // button stays disabled. Focus is cleared after onRegister, so the keyboard closes
            // once the caller has the values.
            Button(
                onClick = { if (canRegister) { onRegister(name, contact); focus.clearFocus() } },
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                enabled = canRegister,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = registrationCyan,
                    contentColor = registrationNight,
                    disabledBackgroundColor = registrationPanel,
                    disabledContentColor = registrationMuted
                )
            ) {
                // The spinner uses the night colour, the same as the enabled content colour. While
                // busy the button is disabled, though, so the disabled colours apply around it.
                if (busy) {
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        color = registrationNight,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // The label switches with busy alone and does not depend on whether the name is
                // filled in.
                Text(if (busy) "Preparing QR..." else "Continue", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            // These two footer lines are static text and do not react to busy or error.
            Text(
                "Saved on this phone. Reinstalling loses access.",
                color = registrationMuted, fontSize = 12.sp, fontFamily = RegistrationBody,
                textAlign = TextAlign.Center
            )
            Text("NO WALLET NEEDED", color = registrationMuted, fontSize = 11.sp, fontFamily = RegistrationMono)
        }
    }
}
