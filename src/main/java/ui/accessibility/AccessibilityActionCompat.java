/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with the integer id it was
 * created for, and builds a table of standard actions when the class loads. Every instance ends up
 * holding a platform action object: either the one passed in or one built from the id and label.
 * Equality and hashing go by that object. toString derives a readable name from the id through the
 * androidx compat action and falls back to the label for ids that compat action does not
 * recognise. Four of the prebuilt actions are exposed as static fields.
 */
package ui.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat ACCESSIBILITY_FOCUS;
    public static final AccessibilityActionCompat CLEAR_ACCESSIBILITY_FOCUS;
    public static final AccessibilityActionCompat SCROLL_FORWARD;
    public static final AccessibilityActionCompat SCROLL_BACKWARD;
    /**
     * The platform action object; after either constructor it is never null.
     */
    public final Object actionId;
    /**
     * The id exactly as passed; in this class it is read only by toString.
     */
    public final int platformAction;

    static {
        // First group: ids that are single bits from 1 to 2097152, passed with no platform object,
        // so each gets an action built from the id and a null label.
        new AccessibilityActionCompat(null, 1, null, null);
        new AccessibilityActionCompat(null, 2, null, null);
        new AccessibilityActionCompat(null, 4, null, null);
        new AccessibilityActionCompat(null, 8, null, null);
        new AccessibilityActionCompat(null, 16, null, null);
        new AccessibilityActionCompat(null, 32, null, null);
        ACCESSIBILITY_FOCUS = new AccessibilityActionCompat(null, 64, null, null);
        CLEAR_ACCESSIBILITY_FOCUS = new AccessibilityActionCompat(null, 128, null, null);
        new AccessibilityActionCompat(null, 256, null, ActionCompletionType.class);
        new AccessibilityActionCompat(null, 512, null, ActionCompletionType.class);
        new AccessibilityActionCompat(null, 1024, null, ActionPolicyType.class);
        new AccessibilityActionCompat(null, 2048, null, ActionPolicyType.class);
        SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null, null);
        SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null, null);
        new AccessibilityActionCompat(null, 16384, null, null);
        new AccessibilityActionCompat(null, 32768, null, null);
        new AccessibilityActionCompat(null, 65536, null, null);
        new AccessibilityActionCompat(null, 131072, null, ActionFlagType.class);
        new AccessibilityActionCompat(null, 262144, null, null);
        new AccessibilityActionCompat(null, 524288, null, null);
        new AccessibilityActionCompat(null, 1048576, null, null);
        new AccessibilityActionCompat(null, 2097152, null, ActionDragType.class);
        // Read once and reused by the version checks below.
        int sdkInt = Build.VERSION.SDK_INT;
        // Second group: platform action constants paired with framework resource ids, which become
        // platformAction.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, ActionScrollPositionType.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP,
                android.R.id.accessibilityActionPageUp, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN,
                android.R.id.accessibilityActionPageDown, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT,
                android.R.id.accessibilityActionPageLeft, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT,
                android.R.id.accessibilityActionPageRight, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, null, ActionSetProgressType.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, null, ActionMoveWindowType.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD,
                android.R.id.accessibilityActionPressAndHold, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER,
                android.R.id.accessibilityActionImeEnter, null, null);
        // Below API 32 the action here is null, so the constructor builds a plain action from the
        // resource id instead of using the constant. The API 33 and 34 entries below work the same
        // way, and the 34 entry obtains its constant through AccessibilityNodeHelper.
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null);
        new AccessibilityActionCompat(sdkInt >= 34 ? AccessibilityNodeHelper.scrollInDirectionAction() : null,
                android.R.id.accessibilityActionScrollInDirection, null, null);
    }

    /**
     * Convenience form with no platform action, so a new AccessibilityAction is made from the id
     * and label.
     */
    public AccessibilityActionCompat(int id, String label) {
        this(null, id, label, null);
    }

    /**
     * platformAction always keeps the given id, even when an action is supplied.
     */
    public AccessibilityActionCompat(Object action, int id, String label, Class argumentsType) {
        this.platformAction = id;
        // A null action is replaced by a fresh AccessibilityAction, which is why actionId is
        // non-null and why toString can cast it.
        if (action == null) {
            this.actionId = new AccessibilityNodeInfo.AccessibilityAction(id, label);
        } else {
            this.actionId = action;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        // Only actionId is compared, so two wrappers with different ids but equal action objects
        // are equal.
        Object otherAction = ((AccessibilityActionCompat) obj).actionId;
        if (this.actionId == null) {
            if (otherAction != null) {
                return false;
            }
            return true;
        } else if (!this.actionId.equals(otherAction)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches equals by hashing the same action object, returning 0 only for a null one.
     */
    @Override
    public int hashCode() {
        Object obj = this.actionId;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        // An unknown id falls back to the action's label when it has one. The cast expects
        // actionId to be an AccessibilityAction, which the null-action path always provides.
        // The compat action's own text is "AccessibilityActionCompat: " and the symbolic name.
        String name = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(this.platformAction, null).toString()
                .substring("AccessibilityActionCompat: ".length());
        // Example: an id the compat class knows keeps its symbolic name. A custom id with the
        // label "Archive" reports ACTION_UNKNOWN and becomes "AccessibilityActionCompat: Archive".
        // If the label is null, ACTION_UNKNOWN stays.
        if (name.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) this.actionId).getLabel() != null) {
            name = ((AccessibilityNodeInfo.AccessibilityAction) this.actionId).getLabel().toString();
        }
        return "AccessibilityActionCompat: " + name;
    }
}
