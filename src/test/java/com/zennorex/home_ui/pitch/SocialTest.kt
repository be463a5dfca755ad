/*
 * Acts out several people on one Robolectric phone by saving each registration's shared
 * preferences as a map and writing it back to switch identity. All traffic goes to StubServer,
 * started before each test, and single hosts can be swapped for canned replies while a block runs.
 * The tests cover sharing and redeeming a pitch link, refusing a redeemed deck whose bytes do not
 * match, refusing a contacts sync reply that drops a contact, the share inbox, single-use nonces,
 * and contact sync after a change and after a clear.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zennorex.tinderclonecompose.MainActivity
import com.zennorex.stubs.StubServer
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Several people on one phone: each registration is kept aside and put back to act as that person. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    /**
     * An empty rule: activities are launched by the tests themselves, and the rule is only used to
     * find and wait for nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before
    fun start() = StubServer.start()

    private fun register(name: String): Map<String, *> {
        // Clearing first means the returned map holds only the new person's entries, not what was
        // left by an earlier registration.
        prefs("pitchswipe_registration").edit().clear().commit()
        ProfileClient().register(context, name, "$name@example.com", null)
        // toMap() takes a copy, so the returned person keeps their values after the next
        // registration overwrites the preferences.
        return prefs("pitchswipe_registration").all.toMap()
    }

    /**
     * Every stored value is written back as a String; the cast throws if a registration ever
     * stores another type.
     */
    private fun become(person: Map<String, *>) = prefs("pitchswipe_registration").edit().clear()
        .apply { person.forEach { (key, value) -> putString(key, value as String) } }.commit()

    private val Map<String, *>.id get() = get("id") as String
    /**
     * The !! makes a test fail at once when no registration is active.
     */
    private fun credential() = RegistrationStore(context).credentialOrNull()!!

    /**
     * Polls `condition` every 20 ms, running queued main-looper work each time so posted callbacks
     * can finish, and throws IllegalStateException "Timed out" after 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Ada publishes her pitch and shares its link; then comes Bo, whose phone holds neither her registration nor her pitch. */
    private fun adaSharesHerPitch(): Triple<Map<String, *>, DemoPitchDeck, String> {
        val ada = register("Ada")
        val bytes = context.assets.open("examples/SV-088.html").use { it.readBytes() }
        val deck = ReceivedDeckManager(context).importOwned(bytes)
        // The deck is uploaded under Ada's token and id before sharing, so the link points to a
        // deck the server holds.
        ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(bytes, credential().token, ada.id)
        // Share pitch: the link comes out of the share sheet.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        PitchShareController(activity).share(deck)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The share sheet is a chooser, so the real send intent, which carries the text with the
        // link, sits inside its EXTRA_INTENT.
        val sheet = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = SharingClient.sharedText(sheet.getStringExtra(Intent.EXTRA_TEXT)!!)!!
        // Dropping Ada's own pitches and then registering Bo leaves the phone with neither her
        // pitch nor her registration, as the doc comment requires.
        prefs("pitchswipe_my_pitches").edit().clear().commit()
        register("Bo")
        return Triple(ada, deck, link)
    }

    @Test
    fun aPitchLinkSharedByOneProfileIsSavedAndOpenedByAnother() {
        val (ada, deck, link) = adaSharesHerPitch()
        val shown = { text: String -> compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() } }
        // Opening MainActivity with the link as an ACTION_VIEW intent plays the part of Bo tapping
        // it.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link), context, MainActivity::class.java)).setup()
        shown("Save shared deck?")
        compose.onNodeWithText("Save Deck").performClick()
        shown("CONTACT DETAILS")
        // Saving the deck must add Ada as contact "profile:<id>" holding exactly the shared deck.
        assertEquals(setOf(deck.id), ContactsStore(context).load().single { it.id == "profile:${ada.id}" }.deckIds)
    }

    /** Runs [block] while [host] answers every call with [reply]. */
    private fun withServer(host: String, reply: (ByteArray) -> ByteArray, block: () -> Unit) {
        // route returns the handler it replaces, which the finally block puts back so later tests
        // reach the normal stub again; the !! requires that a handler was already registered for
        // the host.
        val backend = StubServer.route(host) { ex ->
            val out = reply(ex.requestBody.readBytes())
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }!!
        try { block() } finally { StubServer.route(host, backend) }
    }

    @Test
    fun aRedeemedDeckWhoseBytesDifferFromItsHashIsRefused() {
        val link = adaSharesHerPitch().third
        val other = context.assets.open("examples/MN-014.html").use { it.readBytes() }
        // The archive answers with a different deck's bytes, so the content no longer matches the
        // hash in the link.
        withServer("pitch-archive.example", { other }) {
            assertThrows(IllegalArgumentException::class.java) { SharingClient(context).redeem(link) }
        }
        // The refused redeem must leave no received pitch behind.
        assertTrue(ReceivedPitchStore(context).load().isEmpty())
    }

    @Test
    fun aSyncReplyMissingASentContactIsRefused() {
        val bo = register("Bo")
        // Registering Ada last makes her the active person, and Bo's earlier registration gives
        // the contact a real id.
        register("Ada")
        ContactsStore(context).saveProfile(RegisteredProfile(bo.id, "Bo", "Bo@example.com", null), null)
        // The canned reply is a valid version 1 answer with no contacts, so it omits Bo, whom the
        // phone just sent.
        withServer("contacts.example", { """{"version":1,"contacts":[]}""".toByteArray() }) {
            assertThrows(IllegalArgumentException::class.java) { runBlocking { loadAndSyncContacts(context) } }
        }
    }

    @Test
    fun anInboxRequestIsSentAcceptedAndDeclined() {
        val ada = register("Ada")
        val bo = register("Bo")
        become(ada)
        val outbox = ShareInboxClient(context, credential())
        // Sending the same contact request twice leaves two separate entries in Bo's inbox, as the
        // count of 2 below shows.
        repeat(2) { outbox.send(bo.id, ada.id, "contact") }
        become(bo)
        val inbox = ShareInboxClient(context, credential())
        assertEquals(2, inbox.fetchCount())
        val requests = inbox.inbox().getJSONArray("requests")
        // Accepting the first request returns null here, and the second is declined.
        assertNull(inbox.accept(requests.getJSONObject(0)))
        inbox.decline(requests.getJSONObject(1))
        // After one accept and one decline nothing is left pending.
        assertEquals(0, inbox.fetchCount())
        // Only the accepted request turns into a contact, and that contact is Ada.
        assertEquals(listOf("profile:${ada.id}"), ContactsStore(context).load().map { it.id })
    }

    @Test
    fun aNonceIsUsedOnce() {
        val bo = register("Bo")
        val ada = register("Ada")
        val transport = AIReviewClient(context, credential())
        val path = "/v1/profiles/${ada.id}/inbox"
        // The nonce is issued for one method and path; the POST to Ada's inbox below then spends
        // it.
        val nonce = transport.request("/v1/security/nonces", JSONObject().put("method", "POST").put("path", path)).getString("nonce")
        val body = JSONObject().put("version", 1).put("recipientId", bo.id).put("ownerId", ada.id).put("kind", "contact")
        transport.request(path, body, nonce)
        // Replaying the same nonce with the same body throws IllegalStateException, so each nonce
        // works for one request only.
        assertThrows(IllegalStateException::class.java) { transport.request(path, body, nonce) }
    }

    @Test
    fun contactsSyncAfterAChangeAndAClear() = runBlocking {
        val bo = register("Bo")
        register("Ada")
        val store = ContactsStore(context)
        // A new phone with Ada's registration starts with no contacts and gets back what the server holds.
        fun syncOnNewPhone(): List<String> {
            // Wiping the contacts preferences stands in for a fresh install that still holds Ada's
            // registration.
            prefs("pitchswipe_contacts").edit().clear().commit()
            runBlocking { loadAndSyncContacts(context) }
            return store.load().map { it.id }
        }
        store.saveProfile(RegisteredProfile(bo.id, "Bo", "Bo@example.com", null), null)
        // Syncing after saving Bo sends the change to the server, so the fresh-phone sync below
        // can get Bo back.
        loadAndSyncContacts(context)
        assertEquals(listOf("profile:${bo.id}"), syncOnNewPhone())
        store.clear()
        loadAndSyncContacts(context)
        // clearPending false after the sync shows the clear was delivered to the server, so the
        // next fresh phone finds no contacts.
        assertFalse(store.clearPending)
        assertTrue(syncOnNewPhone().isEmpty())
    }
}
