/*
 * Drives AccountPrivacyDialog through Compose against StubServer, which is started before each
 * test, and checks both outcomes of deleting an account. deleteThroughDialog registers a profile,
 * seeds a decision set and an imported deck file, then opens the dialog and presses its first
 * button. Each test then confirms with "DELETE & EXIT". On success the server profile must be gone
 * and every local store cleared. On a refused request the error text must show, and the server
 * profile, registration and seeded data must all remain.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zennorex.stubs.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each poll re-reads the directory. list() gives null when the directory is
     * absent, and orEmpty counts that as empty.
     */
    private val prefsDir get() = File(context.applicationInfo.dataDir, "shared_prefs")

    @Before
    fun start() = StubServer.start()

    /**
     * Returns the status code of a fresh lookup of the profile. The tests expect 404 once the
     * profile is deleted and 200 when it is kept.
     */
    private fun serverStatus(id: String) = (URL("https://registry.example/v1/profiles/$id").openConnection() as HttpURLConnection).responseCode

    private fun deleteThroughDialog(): String {
        val id = ProfileClient().register(context, "Ada", "ada@example.com", null).id
        context.getSharedPreferences("whole_deck_decisions", Context.MODE_PRIVATE).edit().putStringSet("passed", setOf("x")).commit()
        File(context.filesDir, "imported_pitches").apply { mkdirs() }.resolve("deck.html").writeText("deck")
        compose.setContent { AccountPrivacyDialog(onDismiss = {}) }
        compose.onNodeWithText("DELETE ACCOUNT").performClick()
        return id
    }

    @Test
    fun deletingRemovesTheProfileOnTheServerThenEveryLocalFile() {
        val id = deleteThroughDialog()
        compose.onNodeWithText("DELETE & EXIT").performClick()
        // Completion is detected by the shared_prefs directory emptying, so the assertions below
        // run only after local cleanup has finished.
        compose.waitUntil(20_000) { prefsDir.list().orEmpty().isEmpty() }
        assertEquals(404, serverStatus(id))
        assertNull(RegistrationStore(context).load())
        assertEquals(false, File(context.filesDir, "imported_pitches").exists())
    }

    @Test
    fun aRefusedDeletionKeepsTheLocalDataAndShowsTheError() {
        val id = deleteThroughDialog()
        // The token is written after registration, so the deletion request carries a token other
        // than the one the server issued for this profile.
        context.getSharedPreferences("pitchswipe_registration", Context.MODE_PRIVATE).edit().putString("token", "0".repeat(64)).commit()
        compose.onNodeWithText("DELETE & EXIT").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Could not delete your server account", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(200, serverStatus(id))
        assertNotNull(RegistrationStore(context).load())
        assertEquals(setOf("x"), context.getSharedPreferences("whole_deck_decisions", Context.MODE_PRIVATE).getStringSet("passed", null))
    }
}
