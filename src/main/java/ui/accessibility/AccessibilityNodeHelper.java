/*
 * Static one-line pass-throughs to AccessibilityNodeInfo members that older platform releases
 * lack. Callers must check the API level first, as AccessibilityActionCompat does for the
 * scroll-in-direction action.
 */
package ui.accessibility;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityNodeHelper {
    public static AccessibilityNodeInfo.AccessibilityAction scrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    /**
     * Fills the caller's Rect rather than returning a new one.
     */
    public static void getBoundsInWindow(AccessibilityNodeInfo accessibilityNodeInfo, Rect rect) {
        accessibilityNodeInfo.getBoundsInWindow(rect);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getContainerTitle();
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isAccessibilityDataSensitive();
    }
}
