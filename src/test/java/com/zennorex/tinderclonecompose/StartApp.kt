/*
 * Launches MainActivity under Robolectric with native graphics, registering a user first when
 * asked. It then saves a screenshot and prints the screen's texts. Of the two
 * saveScreenAndPrintTexts overloads, the scenario one fetches the activity and hands it to the
 * activity one, which draws the window into a PNG and lists the text nodes.
 */
package com.zennorex.tinderclonecompose

import android.graphics.Bitmap
import android.app.Activity
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.zennorex.stubs.DevnetRpcStub
import com.zennorex.stubs.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// The start command (README): MainActivity under Robolectric with the stand-ins of stubs/ running. With
// -Dstart.name=NAME it registers NAME (contact NAME@example.com) on the registration screen first and starts the app again.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * An empty rule launches no activity, so the test can launch MainActivity twice by hand.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer.start()
        StubServer.route("api.devnet.solana.com", DevnetRpcStub())
        // An unset or blank start.name skips registration.
        System.getProperty("start.name")?.takeIf { it.isNotBlank() }?.let { name ->
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText("Display name").performTextInput(name)
                compose.onNodeWithText("Email or phone").performTextInput("$name@example.com")
                // performScrollTo brings the button into view before the click.
                compose.onNodeWithText("Continue").performScrollTo().performClick()
                // Registration is taken as finished once no Continue text remains, with a
                // 30-second limit.
                compose.waitUntil(30_000) { compose.onAllNodes(hasText("Continue")).fetchSemanticsNodes().isEmpty() }
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Animations run on without end; the clock is moved on by hand so the screen settles.
            compose.mainClock.autoAdvance = false
            compose.mainClock.advanceTimeBy(3_000)
            saveScreenAndPrintTexts(compose, it, "screen.png")
        }
    }
}

/** Saves the activity's screen as target/start/[name] (-Dstart.png=FILE elsewhere) and prints the texts on it. */
fun saveScreenAndPrintTexts(compose: ComposeTestRule, scenario: ActivityScenario<out Activity>, name: String) {
    lateinit var activity: Activity
    // The callback assigns the lateinit variable before it is read on the next line.
    scenario.onActivity { activity = it }
    saveScreenAndPrintTexts(compose, activity, name)
}

fun saveScreenAndPrintTexts(compose: ComposeTestRule, activity: Activity, name: String) {
    // -Dstart.png replaces the default path under target/start.
    val png = File(System.getProperty("start.png", "target/start/$name")).absoluteFile
    png.parentFile.mkdirs()
    val view = activity.window.decorView
    // The bitmap takes the decor view's current size, so the window must already be laid out; a
    // zero size makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    println("Screenshot: $png")
    // Only the Text values of the unmerged tree are printed, one per line; content descriptions
    // are left out.
    compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.forEach { println(it.text) }
}
