/*
 * Walks the received-pitch flow through the UI under Robolectric: it simulates an incoming pitch,
 * opens its review and passes it, then checks both the record ReceivedPitchStore saved on the
 * device and the PASSED label on screen. The store is read straight after the taps, so the
 * decision must already be saved when the Pass click is handled.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceivedPitchAppTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aSimulatedPitchIsReviewedAndPassedOnThisPhone() {
        rule.setContent { ReceivedPitchApp() }
        rule.onNodeWithText("Simulate Received Pitch").performScrollTo().performClick()
        rule.onNodeWithText("Review").performClick()
        rule.onNodeWithText("Pass").performClick()
        // single() also asserts that the simulation saved exactly one pitch; zero or two saved
        // pitches fail here before the title and decision are compared.
        val pitch = ReceivedPitchStore(context).load().single()
        assertEquals("Synapse Vault" to "pass", pitch.title to pitch.decision)
        rule.onNodeWithText("PASSED").assertExists()
    }
}
