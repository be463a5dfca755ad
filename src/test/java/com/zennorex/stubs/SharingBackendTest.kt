package com.zennorex.stubs

import com.zennorex.home_ui.pitch.ShareInboxClient
import com.zennorex.home_ui.pitch.SharingClient
import com.zennorex.stubs.Backend.context
import com.zennorex.stubs.Backend.credential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharingBackendTest {
    @Test
    fun shareLinkIsRedeemedAndForwardedOnlyWhenTheOwnerAllows() {
        val (ada) = Backend.publisher("Ada", "Ledger")
        val link = SharingClient(context).create(ada.profile.id, "pitch")
        val bob = Backend.signUp("Bob")
        val bundle = SharingClient(context).redeem(link)
        assertEquals(ada.profile, bundle.profile)
        assertEquals("Ledger", bundle.deck!!.name)
        val refused = assertThrows(IllegalStateException::class.java) { SharingClient(context).create(ada.profile.id, "pitch") }
        assertEquals("The owner shares this pitch directly only.", refused.message)
        ada.use()
        SharingClient(context).settings("direct_only", "shareable")
        bob.use()
        assertTrue(SharingClient(context).create(ada.profile.id, "pitch").startsWith("https://share-api.example/v1/shares/"))
    }

    @Test
    fun inboxRequestIsAcceptedWithSingleUseNonces() {
        val (ada, sha) = Backend.publisher("Ada", "Ledger")
        val bob = Backend.signUp("Bob")
        ada.use()
        ShareInboxClient(context, credential()).send(bob.profile.id, ada.profile.id, "pitch", sha)
        ShareInboxClient(context, credential()).send(bob.profile.id, ada.profile.id, "contact")
        bob.use()
        val inbox = ShareInboxClient(context, credential())
        val (pitch, contact) = inbox.inbox().getJSONArray("requests").let { listOf(it.getJSONObject(0), it.getJSONObject(1)) }
        assertEquals(listOf("Ada", "Ada", 2), listOf(pitch.getString("senderName"), pitch.getString("ownerName"), inbox.fetchCount()))
        assertEquals("Ledger", inbox.accept(pitch)!!.name)
        inbox.decline(contact)
        assertEquals(0, inbox.fetchCount())
        // A declined request cannot be accepted afterwards.
        assertThrows(IllegalStateException::class.java) { inbox.accept(contact) }
    }
}
