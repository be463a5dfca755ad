package com.zennorex.stubs

import com.zennorex.home_ui.pitch.AIReviewClient
import com.zennorex.home_ui.pitch.AISettingsUpdate
import com.zennorex.home_ui.pitch.PitchAgentClient
import com.zennorex.stubs.Backend.context
import com.zennorex.stubs.Backend.credential
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AIBackendTest {
    @Test
    fun reviewAndDraftAreComputedFromTheDeck() {
        val (ada, sha) = Backend.publisher("Ada", "Ledger")
        val ai = AIReviewClient(context, credential())
        val provider = ai.providers().first()
        val review = ai.review(sha, provider.id, provider.model, "", setOf("biotech"), "seed")
        assertEquals(listOf("Thin slide", "Outside your interests"), review.getJSONArray("findings").let { f -> (0 until f.length()).map { f.getJSONObject(it).getString("title") } })
        val page = JSONObject().put("section", "Team").put("title", "Founders").put("body", "Two engineers")
        val tips = ai.review(credential(), provider.id, ada.profile, null, "Ledger", "fintech", "Checks invoices", listOf(page))
        assertTrue(tips, tips.contains("• Slide 1 (Founders) is short."))
        assertTrue(ai.updateSettings(credential(), mapOf(provider.id to AISettingsUpdate("sk-test", provider.model))).providers.first().saved)
    }

    @Test
    fun agentSuggestsMatchingDecksAndNoncesAreSingleUse() {
        Backend.publisher("Ada", "Ledger")
        PitchAgentClient(context, credential()).configure(true, true, false, "openai", "", "", false)
        Backend.signUp("Bob")
        val agent = PitchAgentClient(context, credential())
        agent.configure(true, false, false, "openai", "invoice", "", false)
        val found = agent.review("openai").getJSONArray("suggestions").getJSONObject(0)
        assertEquals("Ledger", found.getString("title"))
        agent.action(found.getString("id"), "dismiss")
        assertEquals("dismissed", agent.settings().getJSONArray("suggestions").getJSONObject(0).getString("state"))
        val path = "/v1/profiles/${credential().id}/agent/review"
        val transport = AIReviewClient(context, credential())
        val nonce = transport.nonce(path)
        transport.request(path, JSONObject().put("provider", "openai"), nonce)
        assertThrows(IllegalStateException::class.java) { transport.request(path, JSONObject().put("provider", "openai"), nonce) }
    }
}
