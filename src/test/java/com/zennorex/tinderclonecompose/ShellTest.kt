/*
 * Drives MainActivity through Compose test helpers, with StubServer started before each test. Each
 * test first registers a user and leaves the QR page. The tests then walk the bottom bar and its
 * pages, check which dialogs clear contacts and received decks, and switch the colour theme. They
 * assert on the stores and preferences behind the screens.
 */
package com.zennorex.tinderclonecompose

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import com.zennorex.home_ui.pitch.ContactsStore
import com.zennorex.home_ui.pitch.PitchColors
import com.zennorex.home_ui.pitch.ReceivedPitchStore
import com.zennorex.home_ui.pitch.SamplePitchCatalog
import com.zennorex.home_ui.pitch.eventPitchDecks
import com.zennorex.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs before every test, after the rule has launched the activity.
     */
    @Before
    fun start() = StubServer.start()

    /**
     * Matches any node whose text contains [text] and waits up to 20 seconds; on timeout,
     * waitUntil throws.
     */
    private fun waitFor(text: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits by substring, then clicks the first clickable node whose text equals [label] exactly.
     */
    private fun tap(label: String) {
        waitFor(label)
        compose.onAllNodes(hasText(label) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Registration ends on the QR page, so pressing back returns to the main shell with its bottom
     * bar.
     */
    private fun registerAndLeaveTheQrPage(name: String) {
        waitFor("Make the connection.")
        compose.onNodeWithText("Display name").performTextInput(name)
        compose.onNodeWithText("Email or phone").performTextInput("${name.lowercase()}@example.com")
        tap("Continue")
        waitFor("Scan another PitchSwipe QR")
        back()
    }

    @Test
    fun registrationThenTheBottomBarReachesEveryPageAndBack() {
        registerAndLeaveTheQrPage("Ada")
        tap("HARDWARE")
        waitFor("PHONE-TO-PHONE")
        val adapter = NfcAdapter.getDefaultAdapter(compose.activity)
        // The expected NFC state is chosen from the device's adapter: no adapter gives
        // UNAVAILABLE, an enabled one gives ENABLED, and otherwise OFF.
        waitFor(if (adapter == null) "UNAVAILABLE" else if (adapter.isEnabled) "ENABLED" else "OFF")
        tap("SCAN ANDROID, iOS OR WEB")
        waitFor("Scan another PitchSwipe QR")
        back()
        waitFor("PHONE-TO-PHONE")
        tap("DECKS")
        waitFor("Add Demo Pitches")
        tap("CONTACTS")
        tap("Your inbox")
        waitFor("SHARING INBOX")
        tap("Back")
        waitFor("Your inbox")
        tap("MY PITCH")
        waitFor("Bring your pitch with you")
        tap("Open my chosen pitch")
        tap("Paste pitch text to build slides")
        compose.onNode(hasSetTextAction() and hasText("Problem, solution, market, model, team, ask")).performTextInput("Clinics lose money to invoice fraud.\nWe check every invoice before it is paid.")
        // The build button is found by its content description rather than by text.
        compose.onNode(hasContentDescription("Build slides from pasted pitch text")).performSemanticsAction(SemanticsActions.OnClick)
        tap("Build slides")
        tap("Save and set as current pitch")
        tap("Manage pitch")
        // The count in the heading shows that the pasted pitch was saved as one pitch.
        waitFor("MY PITCHES (1)")
        back()
        tap("MY PITCH")
        tap("Receiving wallet")
        waitFor("Verify")
        back()
        tap("Manage pitch")
        back()
        waitFor("Add Demo Pitches")
        tap("BEAM")
        waitFor("SCAN")
    }

    @Test
    fun clearingContactsOrContactDecksTakesTheLinkedOnesOnlyWhenTheBoxIsTicked() {
        registerAndLeaveTheQrPage("Cy")
        val contacts = ContactsStore(compose.activity)
        val received = ReceivedPitchStore(compose.activity)
        // The founder of the first sample deck is the contact whose name shows that the demo data
        // is loaded.
        val founder = eventPitchDecks.first { it.id == SamplePitchCatalog.ids.first() }.founderName
        // Opens [dialog] and ticks the checkbox beside [box] when one is given. It then presses
        // [button] inside the dialog and waits until [done] holds for the stores.
        fun confirm(dialog: String, box: String?, button: String, done: () -> Boolean) {
            tap(dialog)
            waitFor(box ?: button)
            box?.let { compose.onNode(isToggleable() and hasAnySibling(hasText(it))).performSemanticsAction(SemanticsActions.OnClick) }
            compose.onNode(hasText(button) and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitUntil(20_000, done)
        }
        // Registration loaded the demo decks, each with its founder as a contact.
        tap("CONTACTS")
        waitFor(founder)
        // Without the box ticked, only contacts go; the received decks stay, as the next line
        // asserts.
        confirm("Clear contacts", null, "Clear") { contacts.load().isEmpty() }
        assertTrue(received.load().isNotEmpty())
        tap("Load contact and pitch examples")
        waitFor(founder)
        // With the box ticked, both stores end empty.
        confirm("Clear contacts", "Remove every accepted deck", "Clear") { contacts.load().isEmpty() && received.load().isEmpty() }
        tap("Load contact and pitch examples")
        waitFor(founder)
        tap("DECKS")
        // From the decks page, the same choice also removes the deck owners from contacts.
        confirm("Delete Contact Decks", "Remove deleted names from Contacts", "Delete") { received.load().isEmpty() && contacts.load().isEmpty() }
    }

    @Test
    fun theHardwarePageShowsTheCameraAndItsThemeColoursTheApp() {
        registerAndLeaveTheQrPage("Bo")
        // The camera feature and permission are granted so that the hardware page reports ALLOWED.
        shadowOf(compose.activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        tap("HARDWARE")
        waitFor("ALLOWED")
        tap("CYBERPUNK THEME")
        tap("AURORA")
        waitFor("AURORA THEME")
        // Choosing the theme changes the shared accent colour and saves its key in the appearance
        // preferences.
        assertEquals(Color(0xFF7CE8CB), PitchColors.accent)
        assertEquals("aurora", compose.activity.getSharedPreferences("pitchswipe_appearance", Context.MODE_PRIVATE).getString("theme", null))
    }
}
