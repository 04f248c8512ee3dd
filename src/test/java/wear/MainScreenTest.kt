/*
 * Runs MainActivity with an unenrolled watch. The screen first shows the no-credential text and
 * asks for a scan. Once a credential is stored it shows the name, unlocks on a tap, and stops
 * scanning when the activity leaves the started state.
 */
package wear

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import app.ble.CredentialsSentState
import app.ble.UnlockedState
import com.norrerex.wavepassport.wear.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheCredentialAndUnlocksOnATapAndLeavingStopsTheScan() {
        val watch = Watch()
        rule.onNodeWithText("No credential yet: open WavePassport on your phone").assertExists()
        // The screen asks for the ambient scan as it starts, even without a credential.
        assertTrue(watch.reader.scanRequested)
        watch.enroll()
        rule.onNodeWithText("Ada Lovelace").assertExists()

        val door = watch.door()
        rule.onNodeWithText("Unlock").performClick()
        watch.idle()
        // The reader advertises only after the tap, so the tap runs its own scan.
        door.advertise(watch.context, -50)
        watch.idle(600)
        door.acceptConnections()
        watch.awaitState(CredentialsSentState.INSTANCE)
        door.answer()
        watch.awaitState(UnlockedState(null))
        rule.onNodeWithText("Unlocked").assertExists()

        // CREATED means stopped: the scan request is dropped and the callback cleared.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(watch.reader.scanRequested)
        assertNull(watch.reader.scanCallback)
    }
}
