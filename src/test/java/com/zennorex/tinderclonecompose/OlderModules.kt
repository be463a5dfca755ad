package com.zennorex.tinderclonecompose

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.material.Surface
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.zennorex.stubs.GoogleAccountChooser
import com.zennorex.tinderclonecompose.navigation.mainContentNavHost
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

typealias OlderRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

/**
 * Drives the older modules as a user does: mainContentNavHost in a ComponentActivity of the app (MainApp starts
 * Koin), the Google account chooser answered by its stand-in.
 */
class OlderModules(private val compose: OlderRule) {

    // The host gives the screens the surface an app's theme would, so their text reads on the window.
    fun start() = compose.setContent { Surface { mainContentNavHost() } }

    private fun labelled(label: String) = hasText(label) or hasContentDescription(label)

    fun waitFor(label: String) = try {
        compose.waitUntil(20_000) { has(label) }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("\"$label\" not shown; the screen shows ${texts()}", e)
    }

    fun texts() = compose.onAllNodes(hasText("", substring = true) or hasContentDescription("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    fun waitGone(label: String) = compose.waitUntil(20_000) { compose.onAllNodes(labelled(label), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

    /** Runs the main looper, its clock moving on, until [condition] holds: work resuming on the main thread goes on. */
    fun runMainLooperUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows ${texts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    fun has(label: String) = compose.onAllNodes(labelled(label), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun tap(label: String, index: Int = 0) {
        waitFor(label)
        compose.onAllNodes(labelled(label) and hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    fun type(label: String, text: String) {
        waitFor(label)
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    /** Answers the activity that the last tap opened (the Google account chooser, say) with [result]. */
    fun answerActivity(result: Intent, resultCode: Int = Activity.RESULT_OK) {
        compose.runOnUiThread {
            val activity = shadowOf(compose.activity)
            val request = activity.nextStartedActivityForResult
            activity.receiveResult(request.intent, resultCode, result)
        }
    }

    /** Signs up on the create-profile screen (login's "Create account"), and waits for home. */
    fun signUp(name: String, email: String, gender: String = "Woman", interest: String = "Men") {
        signUpWith(name, email, gender, interest)
        waitFor("Edit profile")
    }

    fun signUpWith(name: String, email: String, gender: String = "Woman", interest: String = "Men") {
        type("Enter your name", name)
        tap("Pick a date")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("03141995")
        tap("OK")
        tap(gender)
        tap(interest)
        tap("Sign up with Google")
        answerActivity(GoogleAccountChooser.answer(name, email))
    }

    fun signUp(name: String, gender: String, interest: String) {
        waitFor("Sign in with Google")
        tap("Create account")
        signUp(name, "${name.lowercase()}@gmail.example", gender, interest)
    }

    fun signIn(name: String, email: String = "${name.lowercase()}@gmail.example") {
        tap("Sign in with Google")
        answerActivity(GoogleAccountChooser.answer(name, email))
    }

    fun signOut() {
        tap("Edit profile")
        tap("Sign out")
        waitFor("Sign in with Google")
    }

    fun addPhoto(color: Int) {
        tap("Add a picture")
        tap("Photo")
        answerPhotoPicker(color)
    }

    /** Ada (with a blue picture) and Bo sign up; Ada likes Bo, then Bo likes Ada back: their new match opens on Bo's home. */
    fun matchAdaAndBo() {
        start()
        signUp("Ada", "Woman", "Men")
        tap("Edit profile")
        addPhoto(Color.BLUE)
        tap("Done")
        waitFor("No more profiles around you")
        signOut()
        signUp("Bo", "Man", "Women")
        waitFor("Ada")
        signOut()
        signIn("Ada")
        tap("Like")
        waitFor("No more profiles around you")
        check(!has("Send")) { "A like that Bo had not returned opened a match" }
        signOut()
        signIn("Bo")
        tap("Like")
        waitFor("It's a Match")
    }

    fun bounds(label: String) = compose.onNode(labelled(label), useUnmergedTree = true).fetchSemanticsNode().boundsInRoot

    /** Answers the photo picker that the last tap opened with a small image file made here. */
    fun answerPhotoPicker(color: Int) {
        val file = File(compose.activity.cacheDir, "picked-${System.nanoTime()}.png")
        file.outputStream().use { image(color).compress(Bitmap.CompressFormat.PNG, 100, it) }
        answerActivity(Intent().setData(Uri.fromFile(file)))
    }

    /** Answers the camera that the last tap opened: the picture is written where the app asked for it. */
    fun answerCamera(color: Int) {
        compose.runOnUiThread {
            val activity = shadowOf(compose.activity)
            val request = activity.nextStartedActivityForResult
            val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            compose.activity.contentResolver.openOutputStream(output)!!.use { image(color).compress(Bitmap.CompressFormat.PNG, 100, it) }
            activity.receiveResult(request.intent, Activity.RESULT_OK, Intent())
        }
    }

    private fun image(color: Int) = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
}
