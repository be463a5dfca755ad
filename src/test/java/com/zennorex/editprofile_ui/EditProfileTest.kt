/*
 * Robolectric Compose tests with native graphics, so drawn pixels can be read back. The main test
 * signs a user up, edits bio, gender, interest and pictures, checks what the repository saved,
 * makes a picture upload fail by hiding its picked file, then checks that another user's home card
 * draws the remaining picture. The second test checks a picker's indicator starts under a
 * preselected option.
 */
package com.zennorex.editprofile_ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.zennorex.core_ui.components.HorizontalPicker
import com.zennorex.picture_domain.usecases.GetPictureUseCase
import com.zennorex.profile_domain.repository.ProfileRepository
import com.zennorex.tinderclonecompose.OlderModules
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditProfileTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = OlderModules(compose)

    /**
     * Each shown picture has one Delete button, so their number counts pictures.
     */
    private fun pictureCount() = compose.onAllNodes(hasContentDescription("Delete")).fetchSemanticsNodes().size

    /**
     * Clicks only the labelled button inside a dialog, since Delete also labels each picture's own
     * button.
     */
    private fun inDialog(label: String) = compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog()))
        .performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun anEditedProfileIsSavedShownOnComingBackAndItsPictureOnAnotherUsersHome() {
        app.start()
        app.signUp("Di", "Woman", "Men")
        app.tap("Edit profile")
        compose.onNode(hasSetTextAction()).performTextInput("Climbs on weekends")
        // Gender Man is index 0 and interest Everyone index 2, the values asserted after saving.
        app.tap("Man")
        app.tap("Everyone")
        app.addPhoto(Color.RED)
        app.tap("Add a picture")
        app.tap("Camera")
        app.answerCamera(Color.GREEN)
        // Both pictures are added asynchronously; waits up to 20 seconds for two Delete buttons.
        compose.waitUntil(20_000) { pictureCount() == 2 }
        // A cancelled deletion keeps the picture; a confirmed one drops the red one.
        app.tap("Delete")
        inDialog("Cancel")
        app.waitGone("Delete picture?")
        assertEquals(2, pictureCount())
        app.tap("Delete")
        inDialog("Delete")
        app.waitGone("Delete picture?")
        assertEquals(1, pictureCount())
        app.tap("Done")
        app.waitFor("No more profiles around you")

        val saved = runBlocking { GlobalContext.get().get<ProfileRepository>().getProfile() }
        // Expected: the typed bio, gender 0, interest 2 and one picture, the green one.
        assertEquals(listOf("Climbs on weekends", 0, 2, 1), listOf(saved.bio, saved.genderIndex, saved.orientationIndex, saved.pictureNames.size))
        // Coming back: the saved values and picture; the green one, kept remotely, gives way to a blue one.
        app.tap("Edit profile")
        app.waitFor("Climbs on weekends")
        compose.waitUntil(20_000) { pictureCount() == 1 }
        app.addPhoto(Color.BLUE)
        compose.waitUntil(20_000) { pictureCount() == 2 }
        app.tap("Delete")
        // This confirmed deletion removes the green picture, leaving only the new blue one to
        // save.
        inDialog("Delete")
        // While the blue picture's file is missing its upload fails, and the green one stays stored.
        val green = saved.pictureNames.single()
        // Renames every picked- file in the cache so the blue picture's upload cannot read it; the
        // list is kept to undo the renames.
        val picked = compose.activity.cacheDir.listFiles { file -> file.name.startsWith("picked-") }!!.onEach { it.renameTo(File("${it.path}.away")) }
        app.tap("Done")
        app.waitFor("Something went wrong. Please try again.")
        // The failed save must not have removed the green picture's stored file.
        assertTrue(runBlocking { GlobalContext.get().get<GetPictureUseCase>()(saved.id, green) }.isSuccess)
        // Restoring the names lets the next Done succeed.
        picked.forEach { File("${it.path}.away").renameTo(it) }
        app.tap("Done")
        app.waitFor("No more profiles around you")
        val now = runBlocking { GlobalContext.get().get<ProfileRepository>().getProfile() }.pictureNames
        // Now only the blue picture is saved, and the green file is gone.
        assertTrue(now.size == 1 && now.single() != green)
        assertTrue(runBlocking { GlobalContext.get().get<GetPictureUseCase>()(saved.id, green) }.isFailure)
        app.signOut()

        // A man interested in men, signed up next, is offered the edited user, now a man open to
        // everyone.
        app.signUp("Ed", "Man", "Men")
        app.waitFor("Di")
        // The card shows Di's picture, the blue one, between the top bar and her name.
        val x = compose.onRoot().fetchSemanticsNode().boundsInRoot.center.x.toInt()
        // Halfway between the top bar's bottom and the name's top, on the screen's centre line,
        // lies the card's picture.
        val y = ((app.bounds("Messages").bottom + app.bounds("Di").top) / 2).toInt()
        // Draws the whole window into a bitmap on each poll until that pixel is pure blue.
        compose.waitUntil(20_000) {
            val screen = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            bitmap.getPixel(x, y) == Color.BLUE
        }
    }

    @Test
    fun aPickerFirstShownOnItsThirdOptionPutsItsIndicatorThere() {
        compose.setContent { HorizontalPicker(R.array.interests, 2) {} }
        // The unmerged tree holds two Everyone nodes, the option and the indicator's copy; their
        // centres must agree within 1 pixel.
        val everyone = compose.onAllNodes(hasText("Everyone"), useUnmergedTree = true).fetchSemanticsNodes().map { it.boundsInRoot.center.x }
        assertEquals(everyone[0], everyone[1], 1f)
    }
}
