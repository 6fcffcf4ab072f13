/*
 * Supplies the shared activity shell. onCreate registers the activity in the MultiDispatcher
 * target list, inflates a frame layout and lets the subclass add its content view. It then wires
 * the toolbar, lays content edge to edge, pads the root by the window insets, and calls
 * onViewReady before creating the presenter. The loading dialog is built on first use, reused
 * afterwards, and dismissed in onDestroy, where the activity also leaves the dispatcher list.
 * attachBaseContext applies the stored language before any of this runs.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AppUtils;
import app.core.LocaleUtils;
import app.core.MultiDispatcher;
import app.dialog.ListDialog;
import app.listeners.NavigationClickListener;
import app.view.BaseView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.fendanex.R;

import java.util.ArrayList;

import util.Logger;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Kept if already set before onCreate; otherwise filled from createPresenter, and in both
     * cases given this activity as its view.
     */
    public BasePresenter presenter;

    public ViewGroup contentRoot;
    public LinearLayout headerLayout;
    public Toolbar toolbar;
    /**
     * True when onCreate received a saved-state bundle, meaning the activity is being recreated.
     */
    public boolean restoring = false;
    /**
     * Null until the first showLoadingMessage call, then reused for every later call.
     */
    public ListDialog loadingDialog;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoring = savedInstanceState != null;
        MultiDispatcher dispatcher = MultiDispatcher.getInstance();
        // The cast requires the dispatcher's target to be an ArrayList. The identity scan keeps a
        // single entry per activity instance.
        ArrayList target = (ArrayList) dispatcher.target;
        int count = target.size();
        boolean found = false;
        for(int n = 0; n < count; ++n) {
            if(target.get(n) == this) {
                found = true;
                break;
            }
        }
        if(!found) {
            target.add(this);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        this.contentRoot = this.createRootView(inflater);
        // May be null when the root layout has no header_title; the toolbar lookup below then
        // searches the whole root instead.
        this.headerLayout = this.contentRoot.findViewById(R.id.header_title);
        View contentView = this.createContentView(inflater, this.contentRoot);
        // Content is added only if it exists, has no parent yet and is not the root itself. A
        // subclass that already attached its view to parent, or returned parent, therefore avoids
        // the IllegalStateException of adding a view twice.
        if(contentView != null && contentView.getParent() == null && contentView != this.contentRoot) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.contentRoot.addView(contentView, layoutParams);
        }

        if(this.headerLayout == null) {
            this.toolbar = this.contentRoot.findViewById(R.id.tool_bar);
        } else {
            this.toolbar = this.headerLayout.findViewById(R.id.tool_bar);
        }

        if(this.toolbar != null) {
            // Install the toolbar as the support action bar, unless the window decor already
            // supplies one; the rest of the setup runs either way.
            if(this.getSupportActionBar() != null) {
                Logger.error("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            } else {
                this.setSupportActionBar(this.toolbar);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                this.toolbar.setNavigationOnClickListener(new NavigationClickListener(1, this));
            }
        }

        // A custom createRootView may return a view that is already attached, so setContentView
        // runs only for an unattached root.
        boolean contentRootUnattached = this.contentRoot.getParent() == null;
        if(contentRootUnattached) {
            this.setContentView(this.contentRoot);
        }

        Window window = this.getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // Both branches from API 30 up make the same call. Below API 30, the older system UI flags
        // give the same edge-to-edge layout.
        if(sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        } else if(sdkInt >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        } else {
            // Lay the content out behind the system bars
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // The root's layout padding is captured before any insets are applied, so each insets pass
        // adds to the original padding instead of stacking. requestApplyInsets forces a first
        // pass.
        InsetsPaddingListener listener = new InsetsPaddingListener(this.contentRoot.getPaddingLeft(), this.contentRoot.getPaddingTop(), this.contentRoot.getPaddingRight(), this.contentRoot.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(this.contentRoot, listener);
        ViewCompat.requestApplyInsets(this.contentRoot);

        // onViewReady runs before createPresenter, so subclass code there sees no presenter unless
        // one was set earlier.
        this.onViewReady();
        if(this.presenter == null) {
            this.presenter = this.createPresenter();
        }

        if(this.presenter != null) {
            this.presenter.view = this;
        }
    }

    /**
     * Inflated with no parent; the layout's root must be a ViewGroup or the cast fails.
     */
    public ViewGroup createRootView(LayoutInflater inflater) {
        return (ViewGroup) inflater.inflate(R.layout.activity_frame, null);
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    public abstract BasePresenter createPresenter();

    public void onViewReady() {}

    @Override
    public void onDestroy () {
        super.onDestroy();
        // The loading dialog's window goes with the activity.
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        // Undoes the registration from onCreate. The scan first confirms that this instance is
        // present by identity before removing it.
        MultiDispatcher dispatcher = MultiDispatcher.getInstance();
        ArrayList target = (ArrayList) dispatcher.target;
        int size = target.size();
        if (size > 0) {
            for (int index = 0; index < size; ++index) {
                if (target.get(index) == this) {
                    target.remove(this);
                    break;
                }
            }
        }
    }

    @Override
    public final void showLoading(int messageId) {
        this.showLoadingMessage(this.getString(R.string.loading));
    }

    public final void showLoadingMessage(String msg) {
        // The first call builds a dialog 150dp wide at offset 0,0 that neither back nor an outside
        // touch can cancel. Later calls only update the text and show the same dialog again.
        if(this.loadingDialog == null) {
            this.loadingDialog = new ListDialog(this, R.style.RoundCornerDialog, 1);
            this.loadingDialog.setContentView(R.layout.dialog_loading);
            this.loadingDialog.textView = this.loadingDialog.findViewById(R.id.dialog_loading_text);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = this.loadingDialog.getWindow().getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = AppUtils.dpToPx(this, 150);
            this.loadingDialog.getWindow().setAttributes(params);
        }

        TextView loadingText = this.loadingDialog.textView;
        if(loadingText != null) {
            loadingText.setText(msg);
        }

        this.loadingDialog.show();
    }

    @Override
    public final void hideLoading() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
            // Nothing is done once the activity is destroyed; onDestroy has dismissed the dialog.
            if(!this.isDestroyed()) {
                this.loadingDialog.cancel();
            }
        }
    }

    @Override
    public final void showError(Throwable e) {
        // Errors with no message show nothing. A failure while showing the toast is swallowed, so
        // reporting an error cannot itself throw.
        if(e != null && e.getMessage() != null) {
            String err = e.getMessage();

            try {
                AppUtils.showToast(this, err);
            } catch (Exception ignored) {
            }
        }
    }

    public final void showToast(int resId) {
        // No message is shown while the activity is finishing.
        if(!this.isFinishing()) {
            AppUtils.showMessage(this, this.getString(resId), null);
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The language preference is read from the raw base context, and the context built by
        // LocaleUtils.wrap is the one the activity uses from then on.
        String language = base.getSharedPreferences("fendanex", Context.MODE_PRIVATE).getString("app_lng", "");
        super.attachBaseContext(LocaleUtils.wrap(base, language));
    }
}
