package com.zennorex.tinderclonecompose

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// The older modules' start command (README): mainContentNavHost in a ComponentActivity under Robolectric, with MainApp
// (which starts Koin) as the application. It shows the splash screen, then login. With -Dstart.name=NAME and
// -Dstart.email=EMAIL it signs NAME up with that Google account (answered by the account chooser's stand-in) first.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartOlderModules {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun start() {
        val app = OlderModules(compose)
        compose.mainClock.autoAdvance = false
        app.start()
        saveScreenAndPrintTexts(compose, compose.activity, "older-splash.png")
        compose.mainClock.autoAdvance = true
        app.waitFor("Sign in with Google")
        val name = System.getProperty("start.name")?.takeIf { it.isNotBlank() }
        if (name != null) {
            app.tap("Create account")
            app.signUp(name, System.getProperty("start.email")?.takeIf { it.isNotBlank() } ?: "${name.lowercase()}@gmail.example")
            // Home has loaded once it shows a profile card (its Pass button) or, with none to offer, Retry.
            compose.waitUntil(20_000) { app.has("Pass") || app.has("Retry") }
        }
        // Animations run on without end; the clock is moved on by hand so the screen settles.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(3_000)
        saveScreenAndPrintTexts(compose, compose.activity, "older.png")
    }
}
