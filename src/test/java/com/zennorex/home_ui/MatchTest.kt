package com.zennorex.home_ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import com.zennorex.chat_ui.extensions.toShortString
import com.zennorex.profile_domain.repository.ProfileRepository
import com.zennorex.tinderclonecompose.OlderModules
import java.time.LocalDate
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = OlderModules(compose)

    @Test
    fun likesOnBothSidesMakeAMatchThatBothMatchListsShowWhilePassedAndUnfittingProfilesStayAway() {
        app.matchAdaAndBo()
        // The new match's close button is its one button without a label.
        compose.onNode(hasClickAction() and SemanticsMatcher("unlabelled button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
                it.config.getOrNull(SemanticsProperties.Text) == null
        }).performSemanticsAction(SemanticsActions.OnClick)
        app.waitFor("No more profiles around you")
        val today = LocalDate.now().toShortString()
        app.tap("Messages")
        app.waitFor("You matched with Ada on $today")
        app.back()
        app.signOut()
        app.signIn("Ada")
        app.tap("Messages")
        app.waitFor("You matched with Bo on $today")
        app.back()
        app.signOut()

        // Home offers the profiles whose gender and interest fit the user's: Cy, a man open to everyone, is offered Ada
        // (a woman for men), not Bo (a man for women); Cy passes Ada, and signed in again does not see her.
        app.signUp("Cy", "Man", "Everyone")
        app.waitFor("Ada")
        app.tap("Pass")
        app.waitFor("No more profiles around you")
        // The passes are written in the background, their edits run on the main thread: wait, without blocking it,
        // until the repository offers Cy no profile.
        var offered: Int? = null
        MainScope().launch { while (offered != 0) offered = GlobalContext.get().get<ProfileRepository>().getProfiles().size.also { delay(50) } }
        app.runMainLooperUntil { offered == 0 }
        app.signOut()
        app.signIn("Cy")
        app.waitFor("No more profiles around you")
        app.tap("Messages")
        app.waitFor("No matches yet")
        app.back()
        app.signOut()
        // A woman for women is offered none of them.
        app.signUp("Di", "Woman", "Women")
        app.waitFor("No more profiles around you")
    }
}
