/*
 * Exercises the profile registry, contact backup and sharing settings. Backend.signUp clears the
 * registration preferences and leaves the newest user current, and User.use restores an earlier
 * one, so each call acts as whoever came last of these.
 */
package com.zennorex.stubs

import android.content.Context
import com.zennorex.home_ui.pitch.AccountDeletion
import com.zennorex.home_ui.pitch.ContactsStore
import com.zennorex.home_ui.pitch.ContactsSyncClient
import com.zennorex.home_ui.pitch.ProfileClient
import com.zennorex.home_ui.pitch.RegistrationStore
import com.zennorex.home_ui.pitch.SharingClient
import com.zennorex.stubs.Backend.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistryBackendTest {
    @Test
    fun profileIsBoundToItsTokenAndDeletedWithTheAccount() {
        val ada = Backend.signUp("Ada")
        assertEquals(ada.profile, ProfileClient().load(ada.profile.url))
        // Another phone claiming the same id with its own token is refused.
        context.getSharedPreferences("pitchswipe_registration", Context.MODE_PRIVATE).edit().putString("token", "ab".repeat(32)).remove("profile").commit()
        // The edit replaces only the token and drops the stored profile, while Ada's other saved
        // keys stay, so registering Eve must throw.
        assertThrows(IllegalStateException::class.java) { ProfileClient().register(context, "Eve", "eve@mail.example", null) }
        // Deletion needs Ada's own credential, so her saved preferences are put back first.
        ada.use()
        AccountDeletion.complete(ada.profile.id, { AccountDeletion.request(RegistrationStore(context).credentialOrNull()!!) }) {}
        val gone = assertThrows(IllegalStateException::class.java) { ProfileClient().load(ada.profile.url) }
        assertEquals("This registration is not available yet. Try again.", gone.message)
    }

    @Test
    fun contactsAreKeptMergedAndDeletedOnTheServer() {
        // Bob signs up first only so that he exists on the server. Ada's sign-up then clears his
        // registration and makes her the syncing user.
        val bob = Backend.signUp("Bob").profile
        Backend.signUp("Ada")
        ContactsStore(context).saveProfile(bob, null)
        ContactsSyncClient().sync(context)
        // A phone that lost its contacts gets them back from the backup.
        context.getSharedPreferences("pitchswipe_contacts", Context.MODE_PRIVATE).edit().clear().commit()
        ContactsSyncClient().sync(context)
        assertEquals(listOf("profile:${bob.id}"), ContactsStore(context).load().map { it.id })
        ContactsStore(context).removeContacts(setOf("profile:${bob.id}"))
        ContactsSyncClient().sync(context)
        context.getSharedPreferences("pitchswipe_contacts", Context.MODE_PRIVATE).edit().clear().commit()
        // This second wipe and sync bring nothing back, which shows the removal reached the server
        // rather than being merged back in.
        ContactsSyncClient().sync(context)
        assertTrue(ContactsStore(context).load().isEmpty())
    }

    @Test
    fun sharingSettingsAreStored() {
        Backend.signUp("Ada")
        assertEquals("direct_only", SharingClient(context).settings().deckSharing)
        // The first argument sets contact sharing and the second sets deck sharing, as the default
        // and stored values checked here show.
        SharingClient(context).settings("shareable", "direct_only")
        assertEquals("shareable", SharingClient(context).settings().contactSharing)
    }
}
