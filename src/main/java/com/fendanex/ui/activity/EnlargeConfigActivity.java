/*
 * Shows a bottom-sheet screen for choosing enlarge options: style, scale, noise level and output
 * format. onCreate builds a custom toolbar row with cancel, title and OK, then reads an
 * EnlargeConfig from the intent extras. It checks the radio buttons that match the static
 * sharedConfig, or the passed config when sharedConfig is null. updateQuotaState enables 8x and
 * 16x and hides the upgrade view only for a logged-in, unexpired session; it runs in onCreate and
 * again on each resume. A receiver for login and logout broadcasts is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.fendanex.ui.activity;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;

import app.ui.BaseActivity;

import app.listeners.EnlargeConfigCheckListener;
import app.listeners.EnlargeConfigClickListener;

import app.core.AppUtils;
import app.core.EnlargeConfigLoader;
import app.core.PostedJob;
import app.core.UserSession;
import app.listeners.AppBroadcastReceiver;
import app.ui.BasePresenter;

public class EnlargeConfigActivity extends BaseActivity {

    /**
     * Static, so a value stored here outlives this activity. When it is non-null it takes priority
     * over the intent's config when the buttons are preset.
     */
    public static EnlargeConfig sharedConfig = null;

    public RadioButton cartoonTypeButton;
    public RadioButton photoTypeButton;

    public RadioButton scale2xButton;
    public RadioButton scale4xButton;
    public RadioButton scale8xButton;
    public RadioButton scale16xButton;

    public RadioButton noNoiseButton;
    public RadioButton lowNoiseButton;
    public RadioButton mediumNoiseButton;
    public RadioButton highNoiseButton;
    public RadioButton highestNoiseButton;
    public RadioButton defaultFormatButton;
    public RadioButton webpFormatButton;
    public RadioButton jpgFormatButton;
    public RadioButton pngFormatButton;
    /**
     * Visible only while the session does not qualify for 8x and 16x; its click goes to
     * EnlargeConfigClickListener with code 2.
     */
    public View upgradeView;
    public View scaleQuotaHintView;
    public View enlargeAllRow;
    public SwitchCompat enlargeAllSwitch;
    /**
     * Read from the "enlarge_config" extra. onResume refreshes quota state only when this is
     * non-null.
     */
    public EnlargeConfig config;
    /**
     * From the "enlarge_allow_below" extra, default false; it decides whether the enlarge-all row
     * is shown.
     */
    public boolean allowBelow;
    /**
     * Built with code 1 and this activity. onCreate registers it for the login and logout actions.
     */
    public final AppBroadcastReceiver loginStateReceiver = new AppBroadcastReceiver(1, this);


    @Override
    public final void onViewReady() {
        cartoonTypeButton = findViewById(R.id.config_type_carton);
        photoTypeButton = findViewById(R.id.config_type_photo);

        scale2xButton = findViewById(R.id.config_x2);
        scale4xButton = findViewById(R.id.config_x4);
        scale8xButton = findViewById(R.id.config_x8);
        scale16xButton = findViewById(R.id.config_x16);

        noNoiseButton = findViewById(R.id.config_noise_none);
        lowNoiseButton = findViewById(R.id.config_noise_low);
        mediumNoiseButton = findViewById(R.id.config_noise_medium);
        highNoiseButton = findViewById(R.id.config_noise_high);
        highestNoiseButton = findViewById(R.id.config_noise_highest);
        defaultFormatButton = findViewById(R.id.config_output_format_default);
        webpFormatButton = findViewById(R.id.config_output_format_webp);
        jpgFormatButton = findViewById(R.id.config_output_format_jpg);
        pngFormatButton = findViewById(R.id.config_output_format_png);
        upgradeView = findViewById(R.id.config_upgrade);
        scaleQuotaHintView = findViewById(R.id.config_scale_quota_hint);
        enlargeAllRow = findViewById(R.id.config_enlarge_all_row);
        enlargeAllSwitch = findViewById(R.id.config_enlarge_all_switch);

        // Only the 16x button gets a check listener. onCreate also sets scaleQuotaHintView
        // visibility from that button's checked state.
        scale16xButton.setOnCheckedChangeListener(new EnlargeConfigCheckListener(this));
        upgradeView.setOnClickListener(new EnlargeConfigClickListener(this, 2));
    }

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.activity_enlarge_config, parent, false);
    }

    @Override
    public final BasePresenter createPresenter() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EnlargeConfig cachedConfig;
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Bottom gravity plus a light dim make the window sit at the bottom of the screen as a
        // sheet over the previous screen.
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.28f);
        // Clipping to the outline cuts the content to the shape of the sheet background.
        contentRoot.setBackgroundResource(R.drawable.bg_config_sheet);
        contentRoot.setClipToOutline(true);
        // Posting defers the job, which receives the window, until the UI thread handles it after
        // onCreate returns.
        contentRoot.post(new PostedJob(this, 2, window));
        setTitle(R.string.configure);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            // The stock icon and title are cleared, and the insets set to zero, so the custom row
            // added below spans the whole toolbar in their place.
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(null);
            toolbar.setContentInsetsAbsolute(0, 0);
            LinearLayout toolbarRow = new LinearLayout(this);
            toolbarRow.setOrientation(LinearLayout.HORIZONTAL);
            toolbarRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView cancelButton = createToolbarButton(Gravity.START, getString(R.string.cancel));
            cancelButton.setContentDescription(getString(R.string.cancel));
            cancelButton.setOnClickListener(new EnlargeConfigClickListener(this, 0));
            // Cancel and OK both take a fixed 92dp width and the title takes weight 1, so the
            // title stays centred between them.
            toolbarRow.addView(cancelButton, new LinearLayout.LayoutParams(dp(92), ViewGroup.LayoutParams.MATCH_PARENT));
            TextView titleView = createToolbarButton(Gravity.CENTER, getString(R.string.configure));
            titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            titleView.setTextSize(17);
            toolbarRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            TextView okButton = createToolbarButton(Gravity.END, getString(R.string.ok));
            okButton.setContentDescription(getString(R.string.ok));
            okButton.setOnClickListener(new EnlargeConfigClickListener(this, 1));
            toolbarRow.addView(okButton, new LinearLayout.LayoutParams(dp(92), ViewGroup.LayoutParams.MATCH_PARENT));
            toolbar.addView(toolbarRow, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // A 36x4dp rounded grey bar placed at the top centre of the toolbar, 7dp down.
            View handle = new View(this);

            GradientDrawable handleDrawable = new GradientDrawable();
            handleDrawable.setColor(0xFF9CA3AF);
            handleDrawable.setCornerRadius(dp(3));
            handle.setBackground(handleDrawable);
            Toolbar.LayoutParams handleLayoutParams = new Toolbar.LayoutParams(dp(36), dp(4), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            handleLayoutParams.topMargin = dp(7);
            toolbar.addView(handle, handleLayoutParams);
        }
        Bundle bundle = getIntent().getExtras();
        // Without the "enlarge_config" extra there is nothing to edit, so the screen closes at
        // once and skips both the presets and the receiver registration.
        if (bundle == null || !bundle.containsKey("enlarge_config")) {
            finish();
            return;
        }
        config = bundle.getParcelable("enlarge_config");
        allowBelow = bundle.getBoolean("enlarge_allow_below", false);
        // Quota state must be applied before the presets below, because the 8x and 16x branches
        // test isEnabled. It relies on the buttons already being bound once super.onCreate
        // returns.
        updateQuotaState();
        AppUtils.setVisible(enlargeAllRow, allowBelow);
        // The enlarge-all switch always starts off, whatever the config holds.
        enlargeAllSwitch.setChecked(false);
        cachedConfig = sharedConfig;
        if (cachedConfig == null)
            cachedConfig = config;
        // If the extra key exists but holds null and sharedConfig is also null, no button is
        // preset here and the layout defaults remain.
        if (cachedConfig != null) {
            EnlargeConfigLoader.loadConfig(this, cachedConfig);
            // Any style other than "art" or "photo", including null, leaves both type buttons as
            // the layout set them.
            if ("art".equals(cachedConfig.style)) {
                cartoonTypeButton.setChecked(true);
            } else if ("photo".equals(cachedConfig.style)) {
                photoTypeButton.setChecked(true);
            }
            // x2 codes the scale as 1 → 2x, 2 → 4x, 3 → 8x and 4 → 16x, and any other value falls
            // back to 2x. For example, x2 = 4 with a signed-out user finds 16x disabled and checks
            // 2x instead.
            if (1 == cachedConfig.x2) {
                scale2xButton.setChecked(true);
            } else if (2 == cachedConfig.x2) {
                scale4xButton.setChecked(true);
            } else if (3 == cachedConfig.x2) {
                if (scale8xButton.isEnabled()) {
                    scale8xButton.setChecked(true);
                } else {
                    scale2xButton.setChecked(true);
                }
            } else if (4 == cachedConfig.x2) {
                if (scale16xButton.isEnabled()) {
                    scale16xButton.setChecked(true);
                } else {
                    scale2xButton.setChecked(true);
                }
            } else {
                scale2xButton.setChecked(true);
            }
            // noise maps -1 → none, 0 → low, 1 → medium, 2 → high and 3 → highest; any other value
            // selects none.
            if (-1 == cachedConfig.noise) {
                noNoiseButton.setChecked(true);
            } else if (0 == cachedConfig.noise) {
                lowNoiseButton.setChecked(true);
            } else if (1 == cachedConfig.noise) {
                mediumNoiseButton.setChecked(true);
            } else if (2 == cachedConfig.noise) {
                highNoiseButton.setChecked(true);
            } else if (3 == cachedConfig.noise) {
                highestNoiseButton.setChecked(true);
            } else {
                noNoiseButton.setChecked(true);
            }
            // A null or unknown output_format selects the default format button.
            if ("webp".equals(cachedConfig.output_format)) {
                webpFormatButton.setChecked(true);
            } else if ("jpg".equals(cachedConfig.output_format)) {
                jpgFormatButton.setChecked(true);
            } else if ("png".equals(cachedConfig.output_format)) {
                pngFormatButton.setChecked(true);
            } else {
                defaultFormatButton.setChecked(true);
            }
        }

        // The quota hint shows only if 16x ended up checked, which the fallback above allows only
        // while the 16x button is enabled.
        AppUtils.setVisible(scaleQuotaHintView, scale16xButton.isChecked());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fendanex.action.login");
        filter.addAction("com.fendanex.action.logout");
        AppUtils.registerReceiver(this, loginStateReceiver, filter);
    }

    /**
     * The given gravity is ORed with CENTER_VERTICAL, so callers pass only the horizontal part
     * (START, CENTER or END). The 48dp minimum height keeps the touch target usable.
     */
    public final TextView createToolbarButton(int gravity, String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.text_black));
        button.setTextSize(16);
        button.setGravity(gravity | Gravity.CENTER_VERTICAL);
        button.setSingleLine(true);
        button.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setMinHeight(dp(48));
        return button;
    }

    /**
     * Converts dp to pixels by display density, rounded to the nearest pixel; for example, 92dp at
     * density 2.75 gives 253.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDestroy() {
        AppUtils.unregisterReceiver(this, loginStateReceiver);
        super.onDestroy();
    }

    /**
     * Rechecks quota when the screen returns, so a session change made while it was paused shows
     * up. The null check skips this when onCreate closed the screen early.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (config != null) {
            updateQuotaState();
        }
    }

    /**
     * paid is true only for a logged-in session that has not expired. It enables or disables 8x
     * and 16x together and shows the upgrade view exactly when they are disabled. A button that
     * becomes disabled stays checked.
     */
    public final void updateQuotaState() {
        boolean paid = AppUtils.userSession.isLoggedIn() && !UserSession.isSessionExpired();
        scale8xButton.setEnabled(paid);
        scale16xButton.setEnabled(paid);
        AppUtils.setVisible(upgradeView, !paid);
    }
}
