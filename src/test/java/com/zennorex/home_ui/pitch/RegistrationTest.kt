/*
 * Covers registration from two sides: the RegistrationScreen wired to a real RegisterPitchAction
 * against the stub server, and the ProfileProtocol rules for ids, JSON and profile URLs. The
 * @Before method starts the stub server and sets the screen content, so every test begins on the
 * form. The `page` state is handed to the action, and the tests watch it to see when registration
 * has navigated onward.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zennorex.stubs.StubServer
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Passed as the action's last argument, so a test can wait for it to leave "DECKS".
     */
    private val page = mutableStateOf("DECKS")

    @Before
    fun showScreen() {
        StubServer.start()
        val registering = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        rule.setContent {
            val scope = rememberCoroutineScope()
            // remember builds the action only once, so later recompositions, such as the one when
            // `registering` flips, keep the same action and its states.
            val register = remember {
                RegisterPitchAction(
                    scope, registering, error, ReceivedPitchStore(context), ContactsStore(context), MyPitchStore(context), context,
                    ImportedPitchStore(context), mutableStateOf(null), ReceivedDeckManager(context), mutableStateOf(emptyList()),
                    mutableStateOf(emptyList()), mutableStateOf(emptyList()), mutableStateOf<String?>(null), mutableStateOf(null),
                    mutableStateOf("DECKS"), mutableStateOf(null), mutableStateOf(null), page,
                )
            }
            RegistrationScreen(onRegister = register, busy = registering.value, error = error.value)
        }
    }

    private fun fill(name: String, contact: String) {
        rule.onNodeWithText("Display name").performTextInput(name)
        // An empty contact leaves the field untouched, but a string of spaces is non-empty and is
        // typed in, which the blank-contact test relies on.
        if (contact.isNotEmpty()) rule.onNodeWithText("Email or phone").performTextInput(contact)
        rule.onNodeWithText("Continue").performScrollTo().performClick()
    }

    @Test
    fun continueStoresTheProfileTheRegistryHolds() {
        // My active pitch is a published demo deck: the profile names its hash.
        context.assets.open("examples/SV-088.html").use { ReceivedDeckManager(context).importOwned(it.readBytes()) }
        // The padded name is expected back as "Ada Lovelace", so the stored name must be trimmed.
        fill(" Ada Lovelace ", "ada@example.com")
        // Registration ends by setting the page to "QR"; the 15-second wait covers the round trip
        // to the stub server.
        rule.waitUntil(15_000) { page.value == "QR" }
        val stored = RegistrationStore(context).load()!!
        // The id is made during registration, so it is taken from the stored profile; the deck
        // hash must equal the published hash for SV-088 imported above.
        assertEquals(RegisteredProfile(stored.id, "Ada Lovelace", "ada@example.com", HostedDemoCatalog.hashes["SV-088"]), stored)
        // Fetching the profile back from its own URL must give the same record, so the registry
        // holds exactly what the phone stored.
        assertEquals(stored, ProfileClient().load(stored.url))
    }

    @Test
    fun aBlankContactShowsItsErrorAndStoresNothing() {
        fill("Ada", "   ")
        // Validation runs asynchronously, so the test polls up to 5 seconds for the error text
        // before checking that nothing was stored.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Enter an email or phone number.")).fetchSemanticsNodes().isNotEmpty() }
        assertNull(RegistrationStore(context).load())
    }

    @Test
    fun protocolAcceptsOnlyRegistryIdsAndTheRequestedProfile() {
        val id = UUID.randomUUID().toString()
        assertTrue(ProfileProtocol.validId(id))
        // Only the lowercase UUID form passes: a short number, an empty string, a relative path,
        // the uppercased UUID and the UUID with a path suffix all fail.
        listOf("42", "", "../inbox", id.uppercase(), "$id/x").forEach { assertFalse(it, ProfileProtocol.validId(it)) }
        val json = ProfileProtocol.json(RegisteredProfile(id, "Ada", "ada@example.com", "a".repeat(64)))
        assertEquals("a".repeat(64), ProfileProtocol.decode(json, id).deckSha256)
        // Decoding checks the embedded id against the requested one, so a valid profile for
        // another id is rejected.
        assertThrows(IllegalArgumentException::class.java) { ProfileProtocol.decode(json, UUID.randomUUID().toString()) }
        // Only version 1 is accepted: the same JSON with "version" set to 2 throws.
        assertThrows(IllegalArgumentException::class.java) { ProfileProtocol.decode(JSONObject(json.toString()).put("version", 2), id) }
        // A profile URL on a host other than the registry's is rejected even when its id is valid.
        assertThrows(IllegalArgumentException::class.java) { ProfileProtocol.idFromUrl("https://elsewhere.example/v1/profiles/$id") }
    }
}
