/*
 * Clickable text span that, on click, asks the host accessibility node to perform its stored
 * action and passes the span id in a Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package ui.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int actionId;
    public final int spanId;
    public final AccessibilityNodeInfoCompat actionHost;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat actionHost, int actionId) {
        this.spanId = spanId;
        this.actionHost = actionHost;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.actionHost.performAction(this.actionId, bundle);
    }
}
