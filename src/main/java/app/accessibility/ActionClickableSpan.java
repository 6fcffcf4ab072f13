/*
 * A clickable text span that, when tapped, calls performAction on the node provider's info. It
 * passes the host view id and a bundle carrying this span's id.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ActionClickableSpan extends ClickableSpan {
    public final int mAccessibilityClickableSpanId;
    public final NodeInfoWrapper mAccessibilityNodeProvider;
    public final int mHostViewId;

    public ActionClickableSpan(int accessibilityClickableSpanId, NodeInfoWrapper accessibilityNodeProvider, int hostViewId) {
        this.mAccessibilityClickableSpanId = accessibilityClickableSpanId;
        this.mAccessibilityNodeProvider = accessibilityNodeProvider;
        this.mHostViewId = hostViewId;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        // The clicked view is ignored. The span is identified only by the id stored at
        // construction, under this key.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.mAccessibilityClickableSpanId);
        this.mAccessibilityNodeProvider.info.performAction(this.mHostViewId, bundle);
    }
}
