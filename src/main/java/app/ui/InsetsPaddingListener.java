package app.ui;

import android.view.View;

import graphics.InsetValues;
import viewcompat.OnApplyInsetsListener;
import viewcompat.WindowInsetsHolder;

/**
 * Pads the view by the current window insets on top of the padding captured at construction.
 */
public final class InsetsPaddingListener implements OnApplyInsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingListener(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsets) {
        InsetValues insets = windowInsets.impl.getInsets(143);
        // Starts from the stored base each time, so repeated inset dispatches never accumulate:
        // base top 8 plus inset 24 gives 32 every time.
        view.setPadding(paddingLeft + insets.left, paddingTop + insets.top, paddingRight + insets.right, paddingBottom + insets.bottom);
        return WindowInsetsHolder.CONSUMED;
    }
}
