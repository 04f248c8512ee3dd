/*
 * Runs the app's main screen with native graphics on a round 227 dp screen and walks through one
 * unlock: start, credential from the phone, credential written to the reader, and the reader's
 * answer. After each step it prints every text on screen, and at the end it draws the window into
 * target/screen.png. It asserts nothing; it only waits for each state.
 */
package wear

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ble.CredentialsSentState
import app.ble.UnlockedState
import com.norrerex.wavepassport.wear.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the real app and MainActivity under Robolectric, with a credential
 * from the phone stand-in and a tap against the door reader stand-in. Prints the screen after each
 * step and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round")
class ScreenDemo {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * waitForIdle lets Compose settle, so the printed texts match the step.
     */
    private fun show(step: String) {
        rule.waitForIdle()
        // Takes every node with a Text property; one node can hold several strings, so they are
        // flattened.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // The step name, then all texts joined by " | ".
        println("== $step: ${texts.joinToString(" | ")}")
    }

    @Test
    fun run() {
        val watch = Watch()
        show("start")
        watch.credentialFromPhone()
        show("credential from the phone")
        val door = watch.door()
        rule.onNodeWithText("Unlock").performClick()
        watch.idle()
        door.advertise(watch.context, -50)
        // 600 ms for the scan to find the advertising reader.
        watch.idle(600)
        door.acceptConnections()
        watch.awaitState(CredentialsSentState.INSTANCE)
        show("credential written to the reader")
        door.answer()
        watch.awaitState(UnlockedState(null))
        show("reader's verdict")
        val file = File("target/screen.png")
        val screen = rule.activity.window.decorView
        // A bitmap the size of the window's root view, so the whole screen is drawn.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality value 100
        // has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen written to ${file.path}")
    }
}
