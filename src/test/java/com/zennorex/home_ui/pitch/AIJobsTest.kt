/*
 * Robolectric tests of the pitch screens and clients against StubServer, each starting from a
 * fresh profile registration whose stored credential the clients take. They cover the AI review
 * screen producing findings, saving provider and model settings, the agent keeping a dismissed
 * suggestion, enabling the agent from its settings screen, and client checks that refuse replayed
 * nonces, unexpected provider lists, oversized replies and replies for another pitch.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.zennorex.stubs.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AIJobsTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var credential: ProfileCredential

    @Before
    fun register() {
        StubServer.start()
        ProfileClient().register(context, "Ada Tester", "ada@example.com", null)
        credential = RegistrationStore(context).credentialOrNull()!!
    }

    /**
     * Substring match, so a node only has to contain the text; waits up to 60 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun reviewScreenShowsFindingsForTheDeck() {
        // first throws if no deck has this id.
        val deck = eventPitchDecks.first { it.id == "SV-088" }
        compose.setContent { AIReviewScreen(deck, setOf("encryption"), "", onClose = {}) }
        waitFor("Anthropic")
        // Assumes exactly one toggleable node and ticks it before asking for findings.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Generate findings").performScrollTo().performClick()
        waitFor("Evidence:")
        // The findings must be titled with the deck's name.
        compose.onNodeWithText("Review of ${deck.name}").assertExists()
    }

    @Test
    fun settingsScreenChangesProviderAndModelThenReadsThemBack() {
        compose.setContent { AIProviderSettingsScreen {} }
        // Before any change the screen reports that the server's configuration is in use.
        waitFor("USING SERVER CONFIGURATION")
        // These two taps change the selected provider, so the key and model typed below belong to
        // it.
        compose.onNodeWithText("Anthropic").performClick()
        compose.onNodeWithText("OpenAI").performClick()
        compose.onNode(hasSetTextAction() and hasText("API key")).performTextInput("sk-test-1")
        compose.onNode(hasSetTextAction() and hasText("Model")).performTextReplacement("gpt-test")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        waitFor("KEY SAVED · NOT LIVE-VERIFIED")
        // Reads the settings back through a new client rather than from the screen;
        // providerEntries is keyed by provider id.
        val saved = AIReviewClient(context, credential).providerSettings().providerEntries()
        // Expected: the chosen provider has a saved key and the replaced model, while the other
        // provider has no saved key.
        assertEquals(listOf(true, "gpt-test", false), listOf(saved.getValue("openai").saved, saved.getValue("openai").model, saved.getValue("anthropic").saved))
    }

    @Test
    fun agentSuggestionActionIsKept() {
        val agent = PitchAgentClient(context, credential)
        // Enables the agent for one provider and one interest, with examples, not discoverable and
        // without exchange.
        agent.updateSettings("anthropic", listOf("encryption"), "", enabled = true, includeExamples = true, discoverable = false, exchangeEnabled = false)
        val suggestion = agent.review("anthropic").getJSONArray("suggestions").getJSONObject(0)
        // The first suggestion's snapshot must hold the SV-088 deck.
        assertEquals("SV-088", agent.snapshot(suggestion.getString("snapshotId")).getJSONObject("deck").toDemoPitchDeck().id)
        // After the dismissal the settings must show the agent still scheduled and the suggestion
        // marked dismissed.
        agent.action(suggestion.getString("id"), "dismiss")
        val after = agent.settings()
        assertEquals("scheduled", after.getString("status"))
        assertEquals("dismissed", after.getJSONArray("suggestions").getJSONObject(0).getString("state"))
    }

    @Test
    fun enablingTheAgentListsItsSuggestions() {
        compose.setContent { PitchSuggestionsScreen(onClose = {}, onOpen = {}, startInSettings = true) }
        waitFor("No active startup ranking.")
        compose.onNode(hasSetTextAction() and hasText("Interests")).performTextReplacement("encryption")
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick() // "Use AI suggestions", the first box
        compose.onNodeWithText("Save AI settings").performScrollTo().performClick()
        // Saving the settings must make the matching deck appear by name in the suggestions.
        waitFor(eventPitchDecks.first { it.id == "SV-088" }.name)
    }

    @Test
    fun clientsRefuseReusedNoncesWrongProviderListsOversizeAndForeignReplies() {
        val client = AIReviewClient(context, credential)
        val path = "/v1/profiles/${credential.id}/ai/settings"
        val body = JSONObject().put("version", 1).put("settings", JSONObject())
        // A nonce is good for one request only; its second use must throw IllegalStateException.
        val nonce = client.nonce(path)
        client.request(path, body, nonce)
        assertThrows(IllegalStateException::class.java) { client.request(path, body, nonce) }
        // Builds a providers reply with one entry per given id, none configured on the server.
        val providers = { ids: List<String> -> JSONObject().put("providers", JSONArray(ids.map { JSONObject().put("id", it).put("name", it).put("serverConfigured", false).put("defaultModel", "m") })).toString() }
        val four = listOf("openai", "anthropic", "openrouter", "deepseek")
        // A fifth id added, or one of the four swapped for another, must each be refused.
        serving({ providers(four + "gemini") }) { assertThrows(IllegalArgumentException::class.java) { client.providers() } }
        serving({ providers(four.dropLast(1) + "gemini") }) { assertThrows(IllegalArgumentException::class.java) { client.providers() } }
        // Drops the closing brace and appends a padding field of 128 KiB, so the reply is still
        // valid JSON but too large for the client.
        serving({ providers(four).dropLast(1) + ",\"pad\":\"" + "x".repeat(128 * 1024) + "\"}" }) {
            assertEquals("AI response was too large.", assertThrows(IllegalArgumentException::class.java) { client.providers() }.message)
        }
        // With the usual handler back, the four ids come back in order.
        assertEquals(four, client.providers().map { it.id })
        val hash = HostedDemoCatalog.hashes.getValue("SV-088")
        // A review reply whose sha256 is the reversed deck hash must be refused as belonging to
        // another pitch.
        serving({ JSONObject().put("version", 1).put("sha256", hash.reversed()).put("provider", "openai").put("model", "m").put("review", JSONObject()).toString() }) {
            assertEquals("AI response did not match this pitch.", assertThrows(IllegalStateException::class.java) { client.review(hash, "openai", "m", "", emptySet(), "") }.message)
        }
    }

    // Serves backend.example with [reply] for the length of [block], then gives it back to the stand-in.
    private fun serving(reply: () -> String, block: () -> Unit) {
        // The handler sends the reply bytes with status 200 and their exact length; route returns
        // the handler it replaced.
        val backend = StubServer.route("backend.example") { ex -> val out = reply().toByteArray(); ex.sendResponseHeaders(200, out.size.toLong()); ex.responseBody.use { it.write(out) } }!!
        // The finally restores the earlier handler even when block throws, so later requests get
        // the usual replies.
        try { block() } finally { StubServer.route("backend.example", backend) }
    }
}
