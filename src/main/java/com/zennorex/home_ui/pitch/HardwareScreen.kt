/*
 * Renders a scrolling screen that reports the device's NFC, host card emulation and camera
 * capabilities, lets the user pick a colour theme, and hands scan and navigation actions back
 * through caller-supplied lambdas. A lifecycle observer increments a counter on every resume. That
 * counter keys the remembered NFC adapter, NFC-enabled flag and camera permission check, so their
 * values are read again after the user returns from system settings. Those values drive both the
 * capability rows and which scan buttons are enabled or shown. Theme changes go through
 * PitchAppearance.select, while every other action leaves the screen through its parameters.
 */
package com.zennorex.home_ui.pitch

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zennorex.home_ui.R

const val HardwarePreviewEnabled = true
/**
 * Static composition local whose default is OpenHardwareProvider wherever no provider is set
 * higher in the tree; because it is static, providing a different value recomposes the whole
 * provided subtree rather than only the composables that read it.
 */
val LocalOpenHardware = staticCompositionLocalOf<() -> Unit>(OpenHardwareProvider)

/**
 * Owns no navigation itself: onScan is passed both to DiscoveryNavigation and to the SCAN ANDROID
 * button, while onQr is reached only from the QR button and is not given to the bottom bar.
 */
@Composable
fun HardwareScreen(
    onScan: () -> Unit,
    onQr: () -> Unit,
    onDecks: () -> Unit,
    onContacts: () -> Unit,
    onMyPitch: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Counter with no meaning of its own; each increment invalidates the remember blocks keyed on
    // it, forcing the adapter, NFC flag and camera permission to be read again.
    var refresh by remember { mutableStateOf(0) }
    // Keyed on the lifecycle object, so if the owner changes, the old observer is removed in
    // onDispose before a new one is attached. Adding an observer to an already resumed lifecycle
    // replays events up to the current state, so ON_RESUME arrives at once and refresh goes from 0
    // to 1 just after the first composition.
    DisposableEffect(lifecycle) {
        // Re-read the hardware state whenever the screen comes back to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refresh++
        }
        lifecycle.addObserver(observer)
        // Removing the observer stops it from bumping the counter of a composition that has
        // already left the tree.
        onDispose { lifecycle.removeObserver(observer) }
    }
    // getDefaultAdapter returns null on devices without NFC; the checks further down treat that
    // null as UNAVAILABLE.
    val adapter = remember(refresh) { NfcAdapter.getDefaultAdapter(context) }
    // The ?. call yields null for a missing adapter and == true turns that into false, so this
    // flag alone cannot tell no NFC from NFC switched off; the code below checks adapter first.
    val nfcEnabled = remember(refresh) { adapter?.isEnabled == true }
    // These two hardware feature flags are not keyed on refresh; they are simply queried again on
    // each recomposition.
    val hceSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
    val cameraSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    // The permission can change in system settings while the app is paused, so it is re-checked on
    // each resume through refresh.
    val cameraGranted = remember(refresh) {
        context.checkSelfPermission(Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
    }
    val cyan = PitchColors.accent
    val muted = PitchColors.muted
    val paper = PitchColors.ink
    val panel = PitchColors.panel
    val deep = PitchColors.night
    // These font families are rebuilt on every recomposition rather than remembered, and the top
    // bar and buttons below build their own instances instead of using them.
    val displayFamily = FontFamily(Font(R.font.space_grotesk))
    val monoFamily = FontFamily(Font(R.font.jetbrains_mono))
    val uiFamily = FontFamily(Font(R.font.inter))
    val iconFamily = FontFamily(Font(R.font.material_symbols))

    // Nested composables close over the colours and fonts above, so they exist only inside
    // HardwareScreen.
    @Composable
    fun Label(value: String) {
        Text(value, color = cyan, fontSize = 11.sp, fontFamily = monoFamily)
    }

    @Composable
    fun Capability(label: String, value: String) {
        Row(
            Modifier.fillMaxWidth().background(deep, RoundedCornerShape(8.dp)).padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the label whatever width remains after the value is measured, which
            // pushes the value to the right edge and makes a long label wrap rather than squeeze
            // the value.
            Text(label, color = muted, fontSize = 11.sp, fontFamily = monoFamily, modifier = Modifier.weight(1f))
            Text(value, color = cyan, fontSize = 11.sp, fontFamily = monoFamily)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                backgroundColor = PitchColors.background,
                elevation = 0.dp,
                title = {
                    Text(
                        "HARDWARE",
                        color = PitchColors.ink,
                        fontFamily = FontFamily(Font(R.font.space_grotesk)),
                        fontWeight = FontWeight.Bold,
                        fontSize = 25.sp,
                    )
                },
            )
        },
        bottomBar = {
            DiscoveryNavigation("HARDWARE", onScan, onDecks, onContacts, onMyPitch)
        },
        backgroundColor = PitchColors.background,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(
                Modifier.fillMaxWidth().background(panel, RoundedCornerShape(14.dp)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Label("APPEARANCE")
                Text("Theme", color = paper, fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                // Open state is held inside this card, so the menu starts closed whenever the
                // screen re-enters composition.
                var menuOpen by remember { mutableStateOf(false) }
                // BoxWithConstraints exposes maxWidth, used on the DropdownMenu below so the menu
                // is exactly as wide as the selector box.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    Box(
                        Modifier.fillMaxWidth().background(deep, RoundedCornerShape(10.dp))
                            .border(1.dp, cyan.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                            .clickable { menuOpen = true }.padding(14.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Reads PitchAppearance.theme directly, so this label shows a newly
                        // selected theme only once a recomposition happens after select.
                        Text(
                            "${PitchAppearance.theme.label.uppercase()} THEME",
                            color = paper, fontSize = 13.sp, fontFamily = monoFamily, fontWeight = FontWeight.Bold,
                        )
                        Text("▾", color = cyan, fontSize = 24.sp, fontFamily = iconFamily, modifier = Modifier.align(Alignment.CenterEnd).padding(end = 14.dp))
                    }
                    DropdownMenu(
                        expanded = menuOpen,
                        onDismissRequest = { menuOpen = false },
                        modifier = Modifier.width(maxWidth).background(panel).border(1.dp, cyan.copy(alpha = 0.45f), RoundedCornerShape(10.dp)),
                    ) {
                        // A divider is drawn only before items after the first, so n themes get n
                        // − 1 lines; three themes, for example, give two separators.
                        PitchTheme.entries.forEachIndexed { index, theme ->
                            if (index > 0) {
                                Box(Modifier.fillMaxWidth().height(1.dp).background(cyan.copy(alpha = 0.18f)))
                            }
                            // select and menu closing run in the same click handler, so the menu
                            // closes even when the chosen theme is already the current one.
                            DropdownMenuItem(
                                onClick = { PitchAppearance.select(context, theme); menuOpen = false },
                                modifier = Modifier.heightIn(min = 58.dp),
                            ) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // The swatch uses each theme's own palette rather than the
                                    // active one, letting the user preview a colour before
                                    // choosing it.
                                    Box(
                                        Modifier.size(36.dp).background(theme.palette.accent, CircleShape)
                                            .border(1.dp, theme.palette.ink.copy(alpha = 0.28f), CircleShape),
                                    )
                                    // The active theme is shown twice, once in the accent colour
                                    // here and once with a check mark below. Both compare against
                                    // the same PitchAppearance.theme value.
                                    Text(
                                        theme.label.uppercase(), color = if (theme == PitchAppearance.theme) cyan else paper,
                                        fontSize = 13.sp, fontFamily = monoFamily, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                                    )
                                    if (theme == PitchAppearance.theme) {
                                        Text("✓", color = cyan, fontSize = 20.sp, fontFamily = iconFamily)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Row(
                Modifier.fillMaxWidth().background(panel, RoundedCornerShape(10.dp)).padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("\uE32C", color = cyan, fontSize = 28.sp, fontFamily = iconFamily)
                Column {
                    // Build values are fixed for the running device and are read directly on each
                    // composition, with no remember.
                    Label("ANDROID ${Build.VERSION.RELEASE}")
                    Text(
                        "${Build.MANUFACTURER} ${Build.MODEL}",
                        color = muted,
                        fontFamily = uiFamily,
                        fontSize = 13.sp,
                    )
                }
            }

            Column(
                Modifier.fillMaxWidth().background(panel, RoundedCornerShape(14.dp)).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // The three bordered boxes are centred on one another and drawn in declaration
                // order, largest first, with border alpha rising from 0.22 to 0.6 toward the
                // centre. The outer box is 138dp tall, matching the container, so it fills it
                // vertically, and the glyph is drawn last on a panel-coloured tile above them.
                Box(Modifier.fillMaxWidth().height(138.dp), contentAlignment = Alignment.Center) {
                    Box(Modifier.size(270.dp, 138.dp).border(1.dp, cyan.copy(alpha = 0.22f), RoundedCornerShape(24.dp)))
                    Box(Modifier.size(230.dp, 112.dp).border(1.dp, cyan.copy(alpha = 0.45f), RoundedCornerShape(20.dp)))
                    Box(Modifier.size(185.dp, 82.dp).border(1.dp, cyan.copy(alpha = 0.6f), RoundedCornerShape(14.dp)))
                    Text(
                        "\uE1BB",
                        color = cyan,
                        fontSize = 45.sp,
                        fontFamily = iconFamily,
                        modifier = Modifier.background(panel, RoundedCornerShape(12.dp)).padding(14.dp),
                    )
                }
                Text("PHONE-TO-PHONE", color = paper, fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 23.sp)
                Text(
                    "Tap Android phones to exchange a pitch, or use personal QR codes across " +
                        "Android, iOS and the Web App.",
                    color = muted,
                    fontFamily = uiFamily,
                    fontSize = 15.sp,
                    lineHeight = 23.sp,
                )
                // The null check comes first, so a device without NFC reads UNAVAILABLE, not OFF;
                // with an adapter present, an enabled radio gives ENABLED and a disabled one gives
                // OFF.
                Capability("NFC", when { adapter == null -> "UNAVAILABLE"; nfcEnabled -> "ENABLED"; else -> "OFF" })
                Capability("HOST CARD EMULATION", if (hceSupported) "SUPPORTED" else "UNAVAILABLE")
                Capability(
                    "QR CAMERA",
                    when {
                        // The feature check precedes the permission check, so a device without a
                        // camera reads UNAVAILABLE even when the permission is granted. With a
                        // camera but no grant the row reads ASK ON SCAN, because this screen never
                        // requests the permission itself.
                        !cameraSupported -> "UNAVAILABLE"
                        cameraGranted -> "ALLOWED"
                        else -> "ASK ON SCAN"
                    },
                )
                Text(
                    "Camera access is requested when you scan. NFC status refreshes when you return from Settings.",
                    color = muted,
                    fontFamily = uiFamily,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
                // Enabled only when an adapter exists and reports enabled. On a device without NFC
                // it stays disabled and no TURN ON NFC button appears, which leaves the QR button
                // as the only scan route.
                Button(
                    onClick = onScan,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                    enabled = adapter != null && nfcEnabled,
                ) {
                    Text(
                        "SCAN ANDROID",
                        color = PitchColors.night,
                        fontFamily = FontFamily(Font(R.font.jetbrains_mono)),
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                    )
                }
                // Shown only when an adapter exists but is off. runCatching discards any exception
                // from startActivity, such as when no activity handles the NFC settings action, so
                // the tap then does nothing. Coming back from settings fires ON_RESUME, which
                // bumps refresh and updates this row and these buttons.
                if (adapter != null && !nfcEnabled) {
                    OutlinedButton(onClick = { runCatching { context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) } }, Modifier.fillMaxWidth()) {
                        Text(
                            "TURN ON NFC",
                            color = PitchColors.accent,
                            fontFamily = FontFamily(Font(R.font.jetbrains_mono)),
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.sp,
                        )
                    }
                }
                // Always enabled regardless of the camera row, since onQr is handed to the caller
                // and the permission is requested only at scan time.
                OutlinedButton(
                    onClick = onQr,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                ) {
                    Text(
                        "SCAN ANDROID, iOS OR WEB",
                        color = PitchColors.accent,
                        fontFamily = FontFamily(Font(R.font.jetbrains_mono)),
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                    )
                }
            }

            Column(
                Modifier.fillMaxWidth().background(panel, RoundedCornerShape(14.dp)).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Label("TRANSMISSION")
                Text("Android \u2194 iOS \u2194 Web App", color = paper, fontFamily = uiFamily, fontSize = 15.sp)
                Text(
                    "QR codes work in either direction. Android NFC uses the existing Send, Sync and Receive controls.",
                    color = muted,
                    fontFamily = uiFamily,
                    fontSize = 13.sp,
                    lineHeight = 20.sp,
                )
            }

            // Displays fixed strings only; no request is made here, so nothing in this block
            // reflects whether the server is actually reachable.
            Column(
                Modifier.fillMaxWidth().background(deep, RoundedCornerShape(8.dp)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Label("CONFIGURED DECK SERVER")
                Text("https://api.pitch-host.example", color = muted, fontFamily = uiFamily, fontSize = 12.sp)
                Text("HTTPS + SHA-256 verification", color = cyan, fontFamily = monoFamily, fontSize = 11.sp)
                Text(
                    "This is the configured endpoint, not a live connection test.",
                    color = muted,
                    fontFamily = uiFamily,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
