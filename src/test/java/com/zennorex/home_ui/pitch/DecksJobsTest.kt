/*
 * Exercises the pitch editor, import, video, discovery and inspection screens end to end under
 * Robolectric and Compose, against StubServer. The helpers register a named profile, wait for
 * text, scroll and click, and paste text into the editor's build dialog; deckFile builds a minimal
 * one-slide deck file. Several tests play two phones in one process: Ada registers and publishes,
 * then the owned pitches are cleared and Bo registers, so the steps that follow see only Bo as the
 * owner. Other tests check the codec's size limits and the YouTube link rules without the UI.
 */
package com.zennorex.home_ui.pitch

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zennorex.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DecksJobsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Before
    fun start() = StubServer.start()

    private fun register(name: String) {
        // Clearing first means each call starts from an empty registration store, so registering
        // Bo after Ada does not mix their saved data.
        prefs("pitchswipe_registration").edit().clear().commit()
        ProfileClient().register(context, name, "$name@example.com", null)
    }

    /**
     * Matches on a substring, so waiting for part of a longer line succeeds. onAllNodes returns an
     * empty list while the text is still absent, instead of failing.
     */
    private fun waitFor(text: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls first so that a button below the fold of a scrolling screen is on screen before it
     * is clicked.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Builds the editor's pages from [text] pasted into its paste dialog. */
    private fun pasteText(text: String) {
        click("Paste pitch text to build slides")
        compose.onNode(hasSetTextAction() and hasText("Problem, solution, market, model, team, ask")).performTextInput(text)
        compose.onNode(hasContentDescription("Build slides from pasted pitch text")).performClick()
    }

    /**
     * The title is inserted into the JSON without escaping, so callers must pass a title with no
     * quotes or backslashes. The deck has schemaVersion 1 and one slide.
     */
    private fun deckFile(title: String) = """<!doctype html><html><body><script id="pitchswipe-deck" type="application/json">{"schemaVersion":1,"title":"$title",
        "category":"FINTECH","summary":"Invoices checked","founder":{"name":"Ada"},"slides":[{"section":"Problem","title":"Fraud","body":"Clinics lose 4% to fraud."}]}</script></body></html>""".toByteArray()

    @Test
    fun aPitchBuiltFromPastedTextIsSavedAsMyDeck() {
        register("Ada")
        var saved: String? = null
        compose.setContent { CreatePitchScreen(onBack = {}, onSaved = { saved = it }) }
        pasteText("Clinics lose money to invoice fraud.\nWe check every invoice before it is paid.")
        click("Build slides")
        click("Save and set as current pitch")
        // Saving finishes asynchronously. onSaved hands back the new pitch id, which must be both
        // owned and stored under the default name "My Pitch".
        compose.waitUntil(20_000) { saved != null }
        assertTrue(saved!! in MyPitchStore(context).ownedIds)
        assertEquals("My Pitch", ImportedPitchStore(context).load().single { it.id == saved }.name)
    }

    @Test
    fun thePreviewDuplicatesAndRemovesAtItsLastSlideAndChecksClarityOnlyWithConsent() {
        register("Ada")
        compose.setContent { CreatePitchScreen(onBack = {}, onSaved = {}) }
        // Three paragraphs of about 1700 characters: three pages.
        pasteText((1..3).joinToString("\n") { "Page $it. " + "Clinics lose money to fraud. ".repeat(60) })
        // Waits until the AI section, whose text names OpenAI, has appeared, so the checks below
        // run against the loaded editor.
        waitFor("OpenAI")
        click("Build slides")
        waitFor("My Pitch  1/3")
        // No consent has been given in this test, so the paid clarity check must stay disabled.
        compose.onNode(hasContentDescription("Check clarity with AI for $1.50")).assertIsNotEnabled()
        click("3")
        // Page 3 is the last slide, so duplicating it makes four pages.
        click("Duplicate")
        waitFor("My Pitch  3/3")
        // Two pages of the four go; the preview's last slide then stands past the draft's end.
        val confirm = { compose.onNodeWithText("Confirm").performClick() }
        // Removing page 1 twice, confirming each time, leaves two of the four pages.
        repeat(2) { click("1"); click("Remove"); confirm() }
        // With only two pages left, page 3 lies past the draft's end. The test only requires that
        // Remove ends up disabled after this removal.
        click("3")
        click("Remove")
        confirm()
        compose.onNodeWithText("Remove").assertIsNotEnabled()
    }

    @Test
    fun aiTipsShowAsLinesAndAnAIDraftShowsItsCautionOnThePreview() {
        register("Ada")
        compose.setContent { CreatePitchScreen(onBack = {}, onSaved = {}) }
        pasteText("Clinics lose money to invoice fraud.\nWe check every invoice before it is paid.")
        waitFor("OpenAI")
        // onNode requires exactly one toggleable node on screen, so adding another switch would
        // break this lookup.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("Improvement tips")
        // The tips must render as one bullet line per slide.
        waitFor("\n• Slide 1")
        // Raw JSON array text must not reach the screen.
        compose.onNode(hasText("[\"", substring = true)).assertDoesNotExist()
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("Improve with AI")
        waitFor("Save and set as current pitch")
        // The AI-made draft must carry its caution on the preview before it is saved.
        compose.onNodeWithText("AI draft: check every claim before saving.", substring = true).assertExists()
    }

    @Test
    fun aDeckFileAndAClipboardLinkAreImported() {
        // Ada publishes SV-088 and copies its share link; Bo's phone imports a file and that link.
        register("Ada")
        val bytes = context.assets.open("examples/SV-088.html").use { it.readBytes() }
        // Ada first owns SV-088, then uploads the same bytes under her credential and profile id
        // before createPitch makes its share link.
        val deck = ReceivedDeckManager(context).importOwned(bytes)
        ImportedDeckHostingClient(HostedPitchConfig.BASE_URL).upload(bytes, RegistrationStore(context).credential().token, RegistrationStore(context).load()!!.id)
        val link = SharingClient(context).createPitch(deck)
        // Dropping the owned list means this phone no longer holds SV-088 as its own pitch.
        prefs("pitchswipe_my_pitches").edit().clear().commit()
        register("Bo")
        val file = File(context.cacheDir, "bo.html").apply { writeBytes(deckFile("Invoice Guard")) }
        compose.setContent { ImportPitchScreen(onBack = {}, onSend = {}) }
        click("Choose HTML file")
        // The file picker is started for a result. Robolectric's shadow captures that intent, and
        // the test answers it with the deck file's Uri, as the system picker would.
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("Preview ready")
        click("Save on this phone")
        waitFor("MY PITCHES (1)")
        // Only the picked file becomes an owned pitch, and its title becomes its name.
        assertEquals(listOf("Invoice Guard"), MyPitchStore(context).load(ImportedPitchStore(context)).map { it.name })
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("link", "See my pitch: $link"))
        click("Paste link from clipboard")
        waitFor("${deck.name} saved in Decks.")
        // The clipboard import lands in received pitches, not in owned ones.
        assertEquals(listOf("SV-088"), ReceivedPitchStore(context).load().map { it.id })
    }

    @Test
    fun aYouTubeVideoIsSavedIntoMyDeckAndPublished() {
        register("Ada")
        val deck = ReceivedDeckManager(context).importOwned(deckFile("Invoice Guard"))
        var done = false
        compose.setContent { ImportPitchScreen(onBack = {}, initialId = deck.id, startInVideoEditor = true, onSend = {}, onVideoSaved = { done = true }) }
        compose.onNode(hasSetTextAction() and hasText("YouTube URL or video ID")).performTextInput("https://youtu.be/dQw4w9WgXcQ")
        compose.onNode(hasSetTextAction() and hasText("Captions and spoken transcript")).performTextInput("A founder explains the product.")
        // A lazy list composes only the items near the viewport, so the list is scrolled to the
        // save button before onNodeWithText looks for it.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Save pitch video"))
        compose.onNodeWithText("Save pitch video").performClick()
        compose.waitUntil(20_000) { done }
        // The video is saved into the active owned pitch.
        val mine = MyPitchStore(context).activeId!!
        val saved = ImportedPitchCodec.decode(ImportedPitchStore(context).readBytes(mine))
        // The short youtu.be link is stored in its canonical watch form.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", saved.videoURL)
        assertEquals("A founder explains the product.", saved.videoDescription)
        // Saving also publishes the pitch: the hash of the saved link must match the deck hash on
        // the profile.
        assertEquals(HostedPitchConfig.savedLink(context, mine)!!.sha256, RegistrationStore(context).load()!!.deckSha256)
    }

    @Test
    fun theDecksPageShowsTheDemoPitchesAndPassingOneHidesIt() {
        ReceivedDeckManager(context).loadSamples()
        val received = ReceivedPitchStore(context)
        // Receipts and selection are held in mutable states, so passing a pitch, which updates
        // them through pitchSwipeAppPass, recomposes the screen.
        val receipts = mutableStateOf(received.load())
        val selected = mutableStateOf("")
        compose.setContent {
            // Only decks that have a received-pitch record are handed to the screen.
            val decks = ImportedPitchStore(context).load().filter { deck -> receipts.value.any { it.id == deck.id } }
            DeckDiscoveryScreen(
                selectedId = selected.value, onSelect = { selected.value = it }, onOpen = {}, decks = decks, isSaved = true,
                passedIds = receipts.value.filter { it.decision == "pass" }.map { it.id }.toSet(),
                onPass = { pitchSwipeAppPass(prefs("whole_deck_decisions"), received, ContactsStore(context), decks, MyPitchStore(context), receipts, mutableStateOf(emptyList()), selected, mutableStateOf(null), it) },
                onSupport = {}, onDelete = {}, onClearReceived = {}, onRestore = {}, onBeam = {}, onContacts = {}, onInbox = {}, onShareDeck = {},
                onCreatePitch = {}, onLoadSamples = {}, sampleStatus = "", samplesBusy = false,
            )
        }
        val first = ImportedPitchStore(context).load().first { it.id in SamplePitchCatalog.ids }
        // Maps every sample id to its event deck and keeps only those whose hook is on screen.
        // Exactly the first stored sample must be visible, and none of the others.
        val shown = SamplePitchCatalog.ids.map { id -> eventPitchDecks.single { it.id == id } }.filter { compose.onAllNodes(hasText(it.hook)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(first.id), shown.map { it.id })
        click("Pass")
        // After Pass, the hook disappears, the PASSED section counts one, and the receipt is
        // stored with decision "pass".
        compose.onNodeWithText(first.hook).assertDoesNotExist()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("PASSED (1)"))
        assertEquals("pass", received.load().single { it.id == first.id }.decision)
    }

    @Test
    fun inspectionCopiesAFounderContactAndShowsTheBackingTotals() {
        val deck = eventPitchDecks.first { it.businessCard.email != null }
        // 250_000_000 lamports at 10^9 lamports per SOL is 0.25 SOL, the amount the screen must
        // show.
        val paid = ConfirmedSupport(deck.id, "sig1", "wallet1", "solana:devnet", "SOL", 250_000_000, System.currentTimeMillis())
        compose.setContent {
            // The support list reaches the screen through LocalConfirmedSupport, not through a
            // parameter.
            CompositionLocalProvider(LocalConfirmedSupport provides listOf(paid)) { PitchInspectionScreen(deck, onBack = {}, onPass = {}, onSupport = {}) }
        }
        compose.onNodeWithText("CONTACT DETAILS").performScrollTo().performClick()
        compose.onNode(hasContentDescription("Copy Email")).performScrollTo().performClick()
        // Copy Email must put exactly the card's email on the clipboard.
        assertEquals(deck.businessCard.email, (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
        compose.onNodeWithText("DEVNET SOL").performScrollTo()
        assertTrue(compose.onAllNodes(hasText("0.25", substring = true)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun videoLinksMustBeHttpsYouTube() {
        listOf("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=3", "https://youtu.be/dQw4w9WgXcQ", "https://youtube.com/shorts/dQw4w9WgXcQ", "https://www.youtube.com/embed/dQw4w9WgXcQ")
            .forEach { assertEquals(it, "https://www.youtube.com/watch?v=dQw4w9WgXcQ", PitchVideoMetadata.canonicalURL(it)) }
        // Blank input means there is no video, so it gives null rather than an error.
        assertNull(PitchVideoMetadata.canonicalURL(" "))
        // These are refused: plain http, a host other than YouTube, an id of the wrong shape, and
        // a youtu.be link that carries a query.
        listOf("http://www.youtube.com/watch?v=dQw4w9WgXcQ", "https://vimeo.com/watch?v=dQw4w9WgXcQ", "https://www.youtube.com/watch?v=short", "https://youtu.be/dQw4w9WgXcQ?v=dQw4w9WgXcQ")
            .forEach { assertThrows(it, IllegalArgumentException::class.java) { PitchVideoMetadata.canonicalURL(it) } }
    }

    @Test
    fun deckFilesOverTheLimitsAreRefused() {
        val slides = (1..31).joinToString(",") { """{"title":"Slide $it","body":"Text"}""" }
        // The greedy .* runs from the slides key to the last ], which in deckFile is the end of
        // the slides array, so the whole array is replaced by 31 slides.
        val tooManySlides = String(deckFile("Big")).replace(Regex("\"slides\":\\[.*]"), "\"slides\":[$slides]").toByteArray()
        // The 1,048,576 padding spaces alone push the file past 1 MB.
        val tooLarge = deckFile("Big") + ByteArray(1_048_576) { ' '.code.toByte() }
        listOf(tooManySlides, tooLarge).forEach { assertThrows(IllegalArgumentException::class.java) { ImportedPitchCodec.decode(it) } }
        val file = File(context.cacheDir, "big.html").apply { writeBytes(tooLarge) }
        compose.setContent { ImportPitchScreen(onBack = {}, onSend = {}) }
        click("Choose HTML file")
        val activity = shadowOf(compose.activity)
        // Uses the same picker hand-off as the import test, here with the oversized file.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("This deck is too large. Use a file smaller than 1 MB.")
        // A refused file must leave nothing in the imported store.
        assertTrue(ImportedPitchStore(context).load().isEmpty())
    }
}
