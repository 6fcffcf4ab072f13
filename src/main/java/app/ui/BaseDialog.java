/*
 * Hooks setContentView(int) so each subclass's initViews runs once the layout is inflated and its
 * views can be found; only this layout-id overload calls initViews, so the other setContentView
 * forms skip it.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Dialog whose subclasses bind their views in initViews, which runs right after the layout is set.
 * An activity context becomes the owner activity.
 */
public abstract class BaseDialog extends Dialog {
    // The text view of a dialog that shows one message (the loading dialog).
    public TextView textView;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // Other contexts leave the owner activity unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public abstract void initViews();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }
}
