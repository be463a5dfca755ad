/*
 * Runs the sign-in app through the OlderModules helper and checks, via Koin's AuthRepository and
 * FirebaseAuth, who is signed in after each step. The first test expects a new user to reach the
 * login screen from the splash with no user id. The second chains sign-up, sign-out and sign-in
 * for one account, then expects a cancelled chooser, an account that never signed up, and a
 * repeated sign-up each to leave the app on login with nobody signed in.
 */
package com.zennorex.onboarding_ui

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.firebase.auth.FirebaseAuth
import com.zennorex.auth_domain.repository.AuthRepository
import com.zennorex.stubs.GoogleAccountChooser
import com.zennorex.tinderclonecompose.OlderModules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = OlderModules(compose)

    @Test
    fun aNewUserGoesFromSplashToLoginThroughTheKoinThatMainAppStarted() {
        app.start()
        app.waitFor("Sign in with Google")
        // The AuthRepository comes from the Koin that the app itself started, and it must report
        // no user.
        assertNull(GlobalContext.get().get<AuthRepository>().getUserId())
    }

    @Test
    fun signUpSignOutSignInAndSignInsThatAreRefused() {
        app.start()
        app.waitFor("Sign in with Google")
        app.tap("Create account")
        // The sign-up button is disabled when the screen first opens, before any details are
        // given.
        compose.onNode(hasText("Sign up with Google") and hasClickAction()).assertIsNotEnabled()
        app.signUp("Ada", "ada@gmail.example")
        app.signOut()
        assertNull(FirebaseAuth.getInstance().currentUser)

        app.signIn("Ada")
        app.waitFor("Edit profile")
        assertEquals("ada@gmail.example", FirebaseAuth.getInstance().currentUser!!.email)
        app.signOut()

        // The chooser closed without an account, then an account that never signed up: both stay on login.
        app.tap("Sign in with Google")
        // The account chooser is answered with RESULT_CANCELED, as if closed without picking an
        // account.
        app.answerActivity(GoogleAccountChooser.refusal(), Activity.RESULT_CANCELED)
        app.waitFor("Something went wrong. Please try again.")
        app.signIn("Bo")
        // Bo never signed up, so the error shows and the app stays on the Google sign-in button.
        app.waitFor("Something went wrong. Please try again.")
        app.waitFor("Sign in with Google")
        assertNull(FirebaseAuth.getInstance().currentUser)

        // An account that exists does not sign up again.
        app.tap("Create account")
        // Ada already exists, so signing up again must fail and leave nobody signed in.
        app.signUpWith("Ada", "ada@gmail.example")
        app.waitFor("Could not sign up. Please try again.")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
