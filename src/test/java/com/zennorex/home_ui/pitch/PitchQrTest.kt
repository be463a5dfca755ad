/*
 * Tests sharing a pitch by QR under Robolectric and Compose, with StubServer started and the
 * camera permission granted before each test. adasQr publishes SV-088 as Ada, returns her QR link,
 * and leaves Bo as the phone's user. One test renders that link as a QR bitmap and decodes it with
 * ZXing. The other feeds scans into PitchQrScreen through the scanner's own callback, since there
 * are no camera frames.
 */
package com.zennorex.home_ui.pitch

import android.Manifest
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.zennorex.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PitchQrTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before
    fun start() {
        StubServer.start()
        // The scanner view needs the camera permission, so it is granted here before any screen
        // opens.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun register(name: String) {
        prefs("pitchswipe_registration").edit().clear().commit()
        ProfileClient().register(context, name, "$name@example.com", null)
    }

    /** Ada publishes SV-088 as her pitch and returns the link her QR shows; the phone then forgets her. */
    private fun adasQr(): String {
        register("Ada")
        val bytes = context.assets.open("examples/SV-088.html").use { it.readBytes() }
        val deck = ReceivedDeckManager(context).importOwned(bytes)
        ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(bytes, RegistrationStore(context).credential().token, RegistrationStore(context).load()!!.id)
        val link = myQrLink(context, deck)
        // Dropping the owned list and registering Bo makes the link someone else's pitch, which
        // the scan test then saves.
        prefs("pitchswipe_my_pitches").edit().clear().commit()
        register("Bo")
        return link
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Hands [text] to the scanner as a decoded code, the way the camera would. */
    private fun scan(text: String) {
        compose.onNodeWithText("Scan another PitchSwipe QR").performScrollTo().performClick()
        compose.waitForIdle()
        lateinit var scanner: DecoratedBarcodeView
        // Walks the whole view tree depth first. If no DecoratedBarcodeView exists, scanner stays
        // unset and its next use throws.
        fun find(view: View) { if (view is DecoratedBarcodeView) scanner = view else if (view is ViewGroup) (0 until view.childCount).forEach { find(view.getChildAt(it)) } }
        compose.runOnUiThread {
            find(compose.activity.window.decorView)
            // Reads BarcodeView's private callback field by reflection, so renaming that field in
            // the scanner library breaks this helper.
            val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner.barcodeView) as BarcodeCallback
            // Runs on the UI thread, as a real decode callback would. The result carries only the
            // text and the QR format.
            callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        }
    }

    @Test
    fun myQrDecodesBackToMyShareLink() {
        val link = adasQr()
        val bitmap = qrBitmap(link)
        // getPixels fills the array row by row with bitmap.width as the stride, which is the
        // layout RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(link, read.text)
        // Taking the token from the link and building the URL again must give back the same link.
        assertEquals(SharingClient.url(SharingClient.token(link)), link)
    }

    @Test
    fun aScannedPitchIsSavedAndACodeThatIsNoShareLinkIsRefused() {
        val link = adasQr()
        var saved: DemoPitchDeck? = null
        compose.setContent { PitchQrScreen(null, {}, { saved = it }, {}) }
        // A link that is not a share link must be answered with the update message instead of a
        // pitch.
        scan("https://example.com/not-a-pitch")
        waitFor("Scan a current PitchSwipe sharing QR. Ask the sender to update their app.")
        scan(link)
        waitFor("Save pitch and contact")
        compose.onNodeWithText("Save pitch and contact").performScrollTo().performClick()
        compose.waitUntil(20_000) { saved != null }
        assertEquals("SV-088", saved!!.id)
        // The scanned pitch must be the only received pitch.
        assertEquals(listOf("SV-088"), ReceivedPitchStore(context).load().map { it.id })
    }
}
