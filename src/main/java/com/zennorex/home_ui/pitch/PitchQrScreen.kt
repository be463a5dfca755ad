/*
 * A QR exchange screen that shows my own code and scans someone else's. When the screen opens and
 * whenever the pitch id changes, a share link is built off the main thread and drawn as a QR
 * bitmap. Scanning goes through a camera-permission check, then a single-decode camera view. Each
 * decoded text is redeemed into a QrPreview that the user can save or discard. The link, error,
 * preview, saving and scanning flags are remembered state shared by these steps, and the preview,
 * scanning and idle views are mutually exclusive, in that order of precedence.
 */
package com.zennorex.home_ui.pitch

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.zennorex.home_ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A getter, so each read returns whatever PitchColors.muted gives at that moment rather than a
 * copy taken at startup.
 */
internal val qrMuted: Color get() = PitchColors.muted
internal val QrBody = FontFamily(Font(R.font.inter))

/** The link my QR carries: my pitch's share link, or my contact's when no pitch of mine is given. */
internal fun myQrLink(context: Context, pitch: DemoPitchDeck?): String {
    // With a pitch, its share link is returned. Without one, the registered profile's contact link
    // is returned, and a missing registration throws an IllegalStateException whose message the
    // screen shows as its error.
    val sharing = SharingClient(context)
    if (pitch != null) return sharing.createPitch(pitch)
    val profile = RegistrationStore(context).load() ?: error("Register before sharing.")
    return sharing.create(profile.id, "contact")
}

/**
 * Encodes the link as a 720 by 720 pixel QR code with ZXing's encoder. The screen draws it at
 * 260dp on white.
 */
internal fun qrBitmap(link: String): Bitmap = BarcodeEncoder().encodeBitmap(link, BarcodeFormat.QR_CODE, 720, 720)

/** Saves the scanned bundle: a deck goes to [onSaved], a contact alone to [onContactSaved]. */
internal fun save(
    scope: CoroutineScope,
    preview: MutableState<QrPreview?>,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    onSaved: (DemoPitchDeck) -> Unit,
    onContactSaved: () -> Unit,
    context: Context,
) {
    // The preview is captured before launching, so a Discard tapped mid-save does not change what
    // is delivered. A save already running makes a second tap return, so the bundle is not
    // delivered twice.
    val pending = preview.value ?: return
    if (saving.value) return
    saving.value = true
    error.value = null
    scope.launch {
        try {
            // deliverPitch runs on the IO dispatcher. A null result means the bundle held only a
            // contact, which routes to onContactSaved instead of onSaved.
            val saved = withContext(Dispatchers.IO) { deliverPitch(pending, context) }
            preview.value = null
            if (saved != null) onSaved(saved.deck) else onContactSaved()
        } catch (failure: Exception) {
            // Any exception keeps the preview on screen and shows its message, or a fixed one if
            // it has none. The finally block re-enables saving on both paths.
            error.value = failure.message ?: "Could not save this pitch."
        } finally {
            saving.value = false
        }
    }
}

@Composable
internal fun PitchQrScreen(
    pitch: DemoPitchDeck?,
    onBack: () -> Unit,
    onScan: (DemoPitchDeck) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val link = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val preview = remember { mutableStateOf<QrPreview?>(null) }
    val saving = remember { mutableStateOf(false) }
    val scanning = remember { mutableStateOf(false) }
    // Keyed on the pitch id, so choosing another pitch rebuilds the link. The earlier link stays
    // displayed until the new one is set, and a failure leaves it in place while showing the
    // message.
    LaunchedEffect(pitch?.id) {
        runCatching { withContext(Dispatchers.IO) { myQrLink(context, pitch) } }
            .onSuccess { link.value = it }.onFailure { error.value = it.message }
    }
    // Handles the permission answer: a grant starts scanning, and a refusal only sets the error
    // text.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) scanning.value = true else error.value = "Allow the camera to scan a PitchSwipe QR."
    }
    // Scanning is switched off first so the camera view leaves composition. The code is then
    // redeemed on the IO dispatcher, and the result becomes the preview.
    fun onCode(text: String) {
        scanning.value = false
        error.value = null
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { SharingClient(context).redeem(text) } }
                .onSuccess { preview.value = it }.onFailure { error.value = it.message ?: "This code could not be read." }
        }
    }
    Column(
        Modifier.fillMaxSize().background(PitchColors.background).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onBack) { Text("Back", color = PitchColors.accent) }
        Text(if (pitch != null) "Scan to get ${pitch.name}" else "Scan to get my contact", color = PitchColors.ink, fontSize = 22.sp)
        // remember is keyed on the link text, so the bitmap is encoded again only when the link
        // changes, not on every recomposition.
        link.value?.let { value ->
            val bitmap = remember(value) { qrBitmap(value).asImageBitmap() }
            Image(bitmap, "My PitchSwipe QR", Modifier.size(260.dp).background(Color.White))
        } ?: Text("Preparing my code…", color = qrMuted, fontFamily = QrBody)
        // A pending preview wins over scanning, and scanning wins over the scan button. Only one
        // of the three appears at a time.
        val found = preview.value
        if (found != null) {
            Text(found.profile.name, color = PitchColors.ink, fontSize = 20.sp)
            PitchContactText(found.profile)
            found.deck?.let { Text("${it.name} · ${it.slides.size} slides", color = PitchColors.body, fontFamily = QrBody) }
            // Disabled while a save is running, which matches the saving guard above.
            Button(PitchSaveAction(scope, preview, saving, error, onScan, onClose, context), Modifier.fillMaxWidth(), enabled = !saving.value) {
                Text(if (found.deck != null) "Save pitch and contact" else "Save contact")
            }
            // Clearing the preview returns the screen to the scan button without saving anything.
            TextButton({ preview.value = null }) { Text("Discard") }
        } else if (scanning.value) {
            QrScanner(Modifier.fillMaxWidth().height(320.dp), ::onCode) { error.value = "The camera could not start." }
            TextButton({ scanning.value = false }) { Text("Stop scanning") }
        } else OutlinedButton({
            // A camera permission that is already granted starts the scanner at once. Otherwise
            // the system dialog is launched, and its answer arrives in the launcher above.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) scanning.value = true
            else permission.launch(Manifest.permission.CAMERA)
        }, Modifier.fillMaxWidth()) { Text("Scan another PitchSwipe QR") }
        // Drawn last, so the message appears under whichever of the three states is showing.
        error.value?.let { Text(it, color = PitchColors.pink, fontFamily = QrBody) }
    }
}

/** The camera view: one code at a time, running only while the screen is resumed. */
@Composable
private fun QrScanner(modifier: Modifier, onCode: (String) -> Unit, onError: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // rememberUpdatedState lets the callbacks registered once in the effect below always call the
    // latest lambdas passed in, without restarting the camera.
    val latestCode = rememberUpdatedState(onCode)
    val latestError = rememberUpdatedState(onError)
    // The camera view is remembered, so recomposition reuses one instance. The effect and
    // AndroidView must refer to that same object.
    val view = remember { DecoratedBarcodeView(context) }
    DisposableEffect(view, lifecycle) {
        // A mutable flag shared by the state listener, the decode callback and the disposal, so
        // all three see when the scanner stops being active.
        val active = kotlin.jvm.internal.Ref.BooleanRef().apply { element = true }
        val observer = QrCameraPauseResumeObserver(view)
        view.barcodeView.addStateListener(QrCameraStateListener(active, latestError))
        // decodeSingle delivers one result and then stops decoding, which gives one code per scan.
        view.decodeSingle(QrCodeCallback(active, lifecycle, view, latestCode))
        lifecycle.addObserver(observer)
        // As the effect's last expression, this value is its disposal result, run when the view or
        // lifecycle changes or the scanner leaves composition.
        QrCameraDisposableEffect(active, lifecycle, observer, view)
    }
    // Hosts the remembered view inside Compose. The factory returns the same instance the effect
    // configured.
    AndroidView({ view }, modifier)
}
