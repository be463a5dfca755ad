/*
 * Checks deck hosting against the local server. In each test, Backend signs up a user whose stored
 * credential authorises the calls. The first test follows one deck through upload, download,
 * acknowledgement and two refusals. The second saves a deck through NativeVideoPublisher and reads
 * it back by the hash that the registration records.
 */
package com.zennorex.stubs

import com.zennorex.home_ui.pitch.HostedPitchConfig
import com.zennorex.home_ui.pitch.ImportedDeckHostingClient
import com.zennorex.home_ui.pitch.ImportedDeckLinkCodec
import com.zennorex.home_ui.pitch.NativeVideoPublisher
import com.zennorex.home_ui.pitch.RegistrationStore
import com.zennorex.home_ui.pitch.fetchTestSupportBacking
import com.zennorex.stubs.Backend.context
import com.zennorex.stubs.Backend.credential
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeckBackendTest {
    private val hosting = ImportedDeckHostingClient(HostedPitchConfig.BASE_URL)

    @Test
    fun uploadedDeckIsServedByItsHashAndAcknowledged() {
        Backend.signUp("Ada")
        val bytes = Backend.deck("Ledger")
        val hosted = hosting.upload(bytes, credential().token)
        // The hosted URL comes from the SHA-256 of the uploaded bytes, so the address depends only
        // on the deck's content.
        assertEquals(HostedPitchConfig.downloadUrl(ImportedDeckLinkCodec.sha256(bytes)), hosted.url)
        assertArrayEquals(bytes, hosting.download(hosted.url, credential().token))
        assertTrue(hosting.acknowledgeSaved(hosted.url, "0b0c6f9e-5d3a-4c8e-9a51-3f2d7c1b8e60"))
        assertThrows(IOException::class.java) { hosting.upload(Backend.deck("Other"), "not-a-registered-token") }
        assertThrows(IOException::class.java) { hosting.download(HostedPitchConfig.downloadUrl("0".repeat(64))) }
        assertEquals("0.00", fetchTestSupportBacking(hosted.sha256).total)
    }

    @Test
    fun publishedVideoDeckBecomesTheProfilesDeck() {
        Backend.signUp("Ada")
        NativeVideoPublisher(context).save(Backend.deck("Ledger"))
        // Saving sets the registration's deckSha256, and that field is how the test finds the
        // uploaded deck.
        val sha = RegistrationStore(context).load()!!.deckSha256!!
        // The served HTML carries an owner comment naming the registered id.
        assertTrue(String(hosting.download(HostedPitchConfig.downloadUrl(sha))).contains("<!-- PitchSwipe owner: ${credential().id} -->"))
    }
}
