/*
 * Robolectric Compose tests of chat: one matches two users and exchanges messages from both
 * accounts, checking which side each message sits on and their order; the other opens the chat
 * with no match chosen.
 */
package com.zennorex.chat_ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import com.zennorex.chat_ui.chat.ChatScreen
import com.zennorex.tinderclonecompose.OlderModules
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = OlderModules(compose)

    /** Own messages stand at the end of the chat, the other user's at the start. */
    private fun isOwn(text: String) = app.bounds(text).center.x > compose.onRoot().fetchSemanticsNode().boundsInRoot.center.x

    private fun send(text: String) {
        // onNode needs exactly one text field on screen; waiting for the text makes later position
        // checks see it.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        app.tap("Send")
        app.waitFor(text)
    }

    @Test
    fun matchedUsersChatBothWaysInOrderEachTellingTheirOwnMessages() {
        app.matchAdaAndBo()
        // The first message goes from the new match itself.
        compose.onNode(hasSetTextAction()).performTextInput("Hi Ada")
        app.tap("Send")
        app.waitGone("It's a Match")
        app.tap("Messages")
        app.tap("Ada")
        app.waitFor("Hi Ada")
        // Right after the chat opens, with nothing typed, Send must be disabled.
        compose.onNode(hasText("Send") and hasClickAction()).assertIsNotEnabled()
        send("Climbing on Sunday?")
        assertTrue(isOwn("Hi Ada") && isOwn("Climbing on Sunday?"))
        app.back()
        app.back()
        app.signOut()

        // From the other account the same messages must switch sides while keeping their order.
        app.signIn("Ada")
        app.tap("Messages")
        app.tap("Bo")
        app.waitFor("Climbing on Sunday?")
        send("Yes, at ten")
        assertTrue(!isOwn("Hi Ada") && !isOwn("Climbing on Sunday?") && isOwn("Yes, at ten"))
        // A smaller top is higher on screen, so the three messages must run top to bottom in send
        // order.
        assertTrue(app.bounds("Hi Ada").top < app.bounds("Climbing on Sunday?").top && app.bounds("Climbing on Sunday?").top < app.bounds("Yes, at ten").top)
    }

    @Test
    fun theChatOpenedWithoutAMatchSaysSo() {
        // The view model comes from the global Koin context and is given no match.
        compose.setContent { ChatScreen(onNavigateToBack = {}, viewModel = GlobalContext.get().get()) }
        app.waitFor("No match was chosen.")
    }
}
