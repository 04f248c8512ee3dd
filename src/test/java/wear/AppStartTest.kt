/*
 * Checks what app start sets up, and two accessibility helpers. The first test reads the state app
 * start leaves: the component type, a planted Timber DebugTree, the start log line, and Sentry
 * left off. The other two check how AccessibilityActionCompat names and compares actions, and that
 * a clickable span forwards its span id when clicked.
 */
package wear

import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.test.core.app.ApplicationProvider
import app.wear.di.SingletonComponentImpl
import com.norrerex.wavepassport.wear.WavePassportWearApp
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import ui.accessibility.AccessibilityActionCompat
import ui.accessibility.AccessibilityClickableSpan

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartBuildsTheComponentPlantsTimberLogsAndLeavesSentryOff() {
        val app = ApplicationProvider.getApplicationContext<WavePassportWearApp>()
        assertTrue(app.generatedComponent() is SingletonComponentImpl)
        assertTrue(Timber.forest().any { it is Timber.DebugTree })
        // ShadowLog keeps what the DebugTree wrote through android.util.Log, so the start line can
        // be found there.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Wave wear 1.0.32(43) start — release diagnostics ON" })
        assertFalse(Sentry.isEnabled())
    }

    @Test
    fun accessibilityActionsNameThemselvesAndCompareByPlatformAction() {
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_FORWARD", AccessibilityActionCompat.SCROLL_FORWARD.toString())
        // An action built with an id and a label is named by its label.
        assertEquals("AccessibilityActionCompat: Open door", AccessibilityActionCompat(0x7f0a0001, "Open door").toString())
        // Equality depends on the platform action alone, so a copy with the same id but different
        // other arguments is equal.
        assertEquals(AccessibilityActionCompat.SCROLL_FORWARD, AccessibilityActionCompat(AccessibilityActionCompat.SCROLL_FORWARD.actionId, 1, null, null))
        assertNotEquals(AccessibilityActionCompat.SCROLL_FORWARD, AccessibilityActionCompat.SCROLL_BACKWARD)
    }

    @Test
    fun clickableSpanForwardsItsSpanIdAsTheActionArgument() {
        val view = TextView(ApplicationProvider.getApplicationContext())
        val info = AccessibilityNodeInfo.obtain(view)
        var performed: Pair<Int, Int>? = null
        // The listener records the action id and the span-id extra, and returns true as a handled
        // action.
        shadowOf(info).setOnPerformActionListener { action, arguments ->
            performed = action to arguments.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID")
            true
        }
        AccessibilityClickableSpan(7, AccessibilityNodeInfoCompat.wrap(info), 0x7f0a0002).onClick(view)
        // Action id first, span id second: the span passed its own id 7 and its action id
        // unchanged.
        assertEquals(0x7f0a0002 to 7, performed)
    }
}
