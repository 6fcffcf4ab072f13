/*
 * Drives the settings screen: a membership card, account rows, appearance, language and
 * server-region labels, and an auto-download switch, all kept in step with the login state in
 * AppUtils.userSession. onViewInit binds the views and gives each row a SettingsClickListener with
 * its own code, onActivityCreated fills the screen once, and onVisible, onResume and
 * broadcastEvent refresh it later. Account results come back through the AccountResultView
 * callbacks from the EnlargePresenter made in createPresenter; loadUserInfo leads to onUserInfo,
 * which repaints the card through bindUserInfo. showLoggedInState, showLoggedOutState and
 * bindUserInfo all write to views bound in onViewInit, so they must not run before it.
 */
package app.ui2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import contract.AccountResultView;
import app.core.AppGlobals;
import app.core.AppUtils;
import app.core.LocaleUtils;
import app.enlarge.EnlargePresenter;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

import com.fendanex.R;
import com.fendanex.model.entity.User;
import com.fendanex.model.response.LoginResponse;
import com.fendanex.model.response.UserResponse;

import java.io.File;

public class SettingFragment extends BaseFragment implements AccountResultView {
    /**
     * Assigned in createPresenter and used to reload the user from the server whenever a logged-in
     * state is shown.
     */
    public EnlargePresenter presenter;
    public View versionBg;
    public TextView versionStatus;
    public TextView expireText;
    public TextView logoutText;
    public View logoutLayout;
    public View deleteAccountLayout;
    public View modifyPasswordLayout;
    public TextView versionText;
    public TextView upgradeButton;
    public TextView upgradeTitle;
    public TextView upgradeDetail;
    public TextView accountNameText;
    public TextView confTitle;
    public TextView languageTitle;
    public TextView confDetail;
    public TextView languageDetail;
    public View serverRegionLayout;
    public View serverRegionDivider;
    public TextView serverRegionTitle;
    public TextView serverRegionDetail;
    /**
     * Starts from the "auto_download_jpg" preference, false when unset; later changes go to
     * AutoDownloadListener with code 1.
     */
    public CompoundButton autoDownloadSwitch;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public final BasePresenter createPresenter() {
        presenter = new EnlargePresenter();
        return presenter;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keep the version card as the first child of its parent
        if (versionBg != null && versionBg.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) versionBg.getParent();
            if (parent.indexOfChild(versionBg) > 0) {
                parent.removeView(versionBg);
                parent.addView(versionBg, 0);
            }
        }
        // Binds the cached session user without a network call; when logged out an empty User
        // makes the card show the register and upgrade prompts.
        if (AppUtils.userSession.isLoggedIn()) {
            showLoggedInState();
            this.bindUserInfo(AppUtils.userSession.getUser());
        } else {
            showLoggedOutState();
            this.bindUserInfo(new User());
        }
        Context context = this.getContext();
        String versionName;
        try {
            // Looks the version up by the fixed package name; if that package is not found the
            // label falls back to "v1.0".
            versionName = context.getPackageManager().getPackageInfo("com.fendanex", PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        versionText.setText("v" + versionName);
        updateSettingsLabels();
        // The switch is set before its listener is attached, so this initial setChecked does not
        // fire AutoDownloadListener.
        boolean autoDownloadEnabled = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE)
                .getBoolean("auto_download_jpg", false);
        autoDownloadSwitch.setChecked(autoDownloadEnabled);
        autoDownloadSwitch.setOnCheckedChangeListener(new AutoDownloadListener(this, 1));
    }

    @Override
    public final void onVisible() {
        // Labels refresh first, then the account rows; when logged in, the card waits for
        // onUserInfo rather than rebinding the cached user here.
        if (viewCreated) {
            updateSettingsLabels();
        }
        if (viewCreated) {
            if (AppUtils.userSession.isLoggedIn()) {
                showLoggedInState();
                this.presenter.loadUserInfo();
            } else {
                showLoggedOutState();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (viewCreated) {
            updateSettingsLabels();
        }
        // The account refresh, which may hit the server, runs only when the fragment is
        // effectively visible, while labels refresh on every resume after view creation.
        if (viewCreated && this.isEffectivelyVisible()) {
            refreshAccountState();
        }
    }

    @Override
    public final void onViewInit(View contentView) {
        versionBg = contentView.findViewById(R.id.setting_version_bg);
        versionStatus = contentView.findViewById(R.id.setting_version_status);
        expireText = contentView.findViewById(R.id.setting_expire);
        logoutText = contentView.findViewById(R.id.setting_logout_tv);
        logoutLayout = contentView.findViewById(R.id.setting_logout_layout);
        deleteAccountLayout = contentView.findViewById(R.id.setting_delete_account_layout);
        modifyPasswordLayout = contentView.findViewById(R.id.setting_modify_password_layout);
        versionText = contentView.findViewById(R.id.setting_version);
        upgradeButton = contentView.findViewById(R.id.setting_upgrade);
        upgradeTitle = contentView.findViewById(R.id.setting_upgrade_title);
        upgradeDetail = contentView.findViewById(R.id.setting_upgrade_detail);
        accountNameText = contentView.findViewById(R.id.setting_account_name);
        confTitle = contentView.findViewById(R.id.setting_conf_title);
        languageTitle = contentView.findViewById(R.id.setting_language_title);
        confDetail = contentView.findViewById(R.id.setting_conf_detail);
        languageDetail = contentView.findViewById(R.id.setting_language_detail);
        serverRegionLayout = contentView.findViewById(R.id.setting_server_region);
        serverRegionDivider = contentView.findViewById(R.id.setting_server_region_divider);
        serverRegionTitle = contentView.findViewById(R.id.setting_server_region_title);
        serverRegionDetail = contentView.findViewById(R.id.setting_server_region_detail);
        autoDownloadSwitch = contentView.findViewById(R.id.setting_auto_download);
        // The int passed to each SettingsClickListener selects which action that listener runs for
        // the row.
        contentView.findViewById(R.id.setting_account).setOnClickListener(new SettingsClickListener(this, 0));
        contentView.findViewById(R.id.setting_visit).setOnClickListener(new SettingsClickListener(this, 10));
        contentView.findViewById(R.id.setting_feedback).setOnClickListener(new SettingsClickListener(this, 11));
        contentView.findViewById(R.id.setting_privacy).setOnClickListener(new SettingsClickListener(this, 12));
        contentView.findViewById(R.id.setting_clear_cache).setOnClickListener(new SettingsClickListener(this, 13));
        contentView.findViewById(R.id.setting_rate).setOnClickListener(new SettingsClickListener(this, 14));
        contentView.findViewById(R.id.setting_share).setOnClickListener(new SettingsClickListener(this, 1));
        contentView.findViewById(R.id.setting_language).setOnClickListener(new SettingsClickListener(this, 2));
        contentView.findViewById(R.id.setting_server_region).setOnClickListener(new SettingsClickListener(this, 3));
        contentView.findViewById(R.id.setting_logout_layout).setOnClickListener(new SettingsClickListener(this, 4));
        // These two rows are wired through the fields, the same views that the login-state methods
        // show and hide.
        this.deleteAccountLayout.setOnClickListener(new SettingsClickListener(this, 6));
        this.modifyPasswordLayout.setOnClickListener(new SettingsClickListener(this, 7));
        contentView.findViewById(R.id.setting_upgrade).setOnClickListener(new SettingsClickListener(this, 8));
        contentView.findViewById(R.id.setting_conf).setOnClickListener(new SettingsClickListener(this, 9));
    }

    @Override
    public final void broadcastEvent(int event, Object param) {
        super.broadcastEvent(event, param);
        // Event 1 triggers a full refresh including a server reload; event 2 only resets the
        // screen to logged out without touching the session; other events go only to the
        // superclass.
        if (event == 1) {
            if (viewCreated) {
                refreshAccountState();
            }
            return;
        }
        if (event == 2) {
            if (viewCreated) {
                showLoggedOutState();
                bindUserInfo(new User());
            }
        }
    }

    /**
     * Binds the cached user first so the card is current at once, then asks the presenter for
     * fresh data, which replaces it through onUserInfo.
     */
    public final void refreshAccountState() {
        if (AppUtils.userSession.isLoggedIn()) {
            showLoggedInState();
            bindUserInfo(AppUtils.userSession.getUser());
            presenter.loadUserInfo();
        } else {
            showLoggedOutState();
            bindUserInfo(new User());
        }
    }

    /**
     * Shows the logged-in rows and starts a user reload; the card itself updates only once
     * onUserInfo arrives.
     */
    @Override
    public final void onLoginSuccess() {
        onLoggedIn();
        this.showErrorToast(R.string.succ);
    }

    @Override
    public final void onLoginFailed(LoginResponse model) {
        handleLoginError(model);
    }

    public final void onLoginError() {
        this.showToast(R.string.error);
    }

    /**
     * A null model or status "error" shows the generic error; "password_error" and "not_exist" get
     * their own messages; any other status shows no toast.
     */
    public final void handleLoginError(LoginResponse model) {
        if (model != null) {
            if ("error".equals(model.getStatus())) {
                this.showToast(R.string.error);
            } else if ("password_error".equals(model.getStatus())) {
                this.showToast(R.string.password_error);
            } else if ("not_exist".equals(model.getStatus())) {
                this.showToast(R.string.user_not_exist);
            }
        } else {
            this.showToast(R.string.error);
        }
    }

    /**
     * The card counts as active only when logged in with a version that is non-empty, not "none"
     * and not expired; for example version "std" with is_expire true still gets the upgrade-card
     * background.
     */
    public final void bindUserInfo(User userModel) {
        Context context = this.getContext();
        boolean activeVersion = AppUtils.userSession.isLoggedIn() && !AppUtils.isNullOrEmpty(userModel.version) && !"none".equals(userModel.version) && !userModel.is_expire;
        versionBg.setBackground(context.getDrawable(activeVersion ? R.drawable.bg_modern_card : R.drawable.bg_upgrade_card));
        versionStatus.setTextColor(context.getResources().getColor(R.color.text_gray));
        expireText.setTextColor(context.getResources().getColor(R.color.text_gray));
        // Tiers "basic", "std" and "pro" get the add-quota button; any other non-empty, non-"none"
        // value is shown as free with the upgrade button, and an empty or "none" version gets the
        // btn_upgrade style.
        if (!AppUtils.isNullOrEmpty(userModel.version) && !"none".equals(userModel.version)) {
            if ("basic".equals(userModel.version)) {
                versionStatus.setText(context.getResources().getString(R.string.version_basic));
                upgradeButton.setBackgroundResource(R.drawable.btn_green_border);
                upgradeTitle.setText(R.string.add_quota);
                upgradeDetail.setText(R.string.add_quota_detail);
                upgradeButton.setText(R.string.add_quota);
            } else if ("std".equals(userModel.version)) {
                versionStatus.setText(context.getResources().getString(R.string.version_standard));
                upgradeButton.setBackgroundResource(R.drawable.btn_green_border);
                upgradeTitle.setText(R.string.add_quota);
                upgradeDetail.setText(R.string.add_quota_detail);
                upgradeButton.setText(R.string.add_quota);
            } else if ("pro".equals(userModel.version)) {
                versionStatus.setText(context.getResources().getString(R.string.version_premium));
                upgradeButton.setBackgroundResource(R.drawable.btn_green_border);
                upgradeTitle.setText(R.string.add_quota);
                upgradeDetail.setText(R.string.add_quota_detail);
                upgradeButton.setText(R.string.add_quota);
            } else {
                versionStatus.setText(context.getResources().getString(R.string.version_free));
                upgradeButton.setBackgroundResource(R.drawable.btn_green_2);
                upgradeTitle.setText(R.string.upgrade);
                upgradeDetail.setText(R.string.upgrade_16);
                upgradeButton.setText(R.string.upgrade_now);
            }
        } else {
            versionStatus.setText(AppUtils.userSession.isLoggedIn() ? context.getResources().getString(R.string.version_free) : context.getResources().getString(R.string.reg_new));
            upgradeButton.setBackgroundResource(R.drawable.btn_upgrade);
            upgradeTitle.setText(R.string.upgrade);
            upgradeDetail.setText(R.string.upgrade_16);
            upgradeButton.setText(R.string.upgrade_now);
        }
        // Whether an expiry text shows depends on the session user's version, while the text
        // itself comes from userModel.
        if (AppUtils.userSession.isLoggedIn()) {
            if (AppUtils.isNullOrEmpty(AppUtils.userSession.getUser().version)) {
                expireText.setText("");
            } else if (userModel.is_expire) {
                expireText.setText(R.string.expire);
            } else {
                String expireStr = userModel.expire;
                // Keeps only the first 10 characters, so a 19-character value is cut to 10; a
                // shorter value is set unchanged.
                if (expireStr != null && expireStr.length() >= 10) {
                    expireText.setText(userModel.expire.substring(0, 10));
                } else {
                    expireText.setText(userModel.expire);
                }
            }
        } else {
            expireText.setText("");
        }
        // Overrides any tier label set above, so a logged-out screen always shows the register
        // prompt even if userModel carries a version.
        if (!AppUtils.userSession.isLoggedIn()) {
            versionStatus.setText(R.string.reg_new);
        }
    }

    /**
     * Resets the screen to an empty user and announces the logout with the
     * "com.fendanex.action.logout" broadcast.
     */
    @Override
    public final void onLogout() {
        showLoggedOutState();
        this.bindUserInfo(new User());
        AppUtils.sendBroadcast(this.getContext(), "com.fendanex.action.logout");
    }

    public final void onLoggedIn() {
        showLoggedInState();
        this.presenter.loadUserInfo();
    }

    /**
     * Follows the same reset and broadcast as onLogout, then shows the success message.
     */
    @Override
    public final void onDeleteAccountSuccess() {
        showLoggedOutState();
        this.bindUserInfo(new User());
        AppUtils.sendBroadcast(this.getContext(), "com.fendanex.action.logout");
        this.showErrorToast(R.string.delete_account_success);
    }

    @Override
    public final void onDeleteAccountError() {
        this.showToast(R.string.delete_account_failed);
    }

    /**
     * Only status "no_login" ends the session and hides the account rows; other failures,
     * including a null response, leave the screen as it was.
     */
    @Override
    public final void onUserInfoFailed(UserResponse response) {
        if (response != null && "no_login".equals(response.getStatus())) {
            AppUtils.userSession.logout();
            showLoggedOutState();
        }
    }

    /**
     * Labels are refreshed before binding because the server-region row reads the session user's
     * oss_us.
     */
    @Override
    public final void onUserInfo(UserResponse response) {
        updateSettingsLabels();
        this.bindUserInfo(response.getUser());
    }

    @Override
    public final void onServerRegionUpdated() {
        updateSettingsLabels();
    }

    @Override
    public final void onServerRegionFailed() {
        updateSettingsLabels();
    }

    /**
     * The account name comes from the "user_name" preference; when it is empty the login prompt
     * shows and the logout text is left unchanged.
     */
    public final void showLoggedInState() {
        updateSettingsLabels();
        AppUtils.setVisible(logoutLayout, true);
        AppUtils.setVisible(deleteAccountLayout, true);
        AppUtils.setVisible(modifyPasswordLayout, true);
        String userName = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE)
                .getString("user_name", "");
        accountNameText.setText(TextUtils.isEmpty(userName) ? this.getString(R.string.login_reg) : userName);
        if (!TextUtils.isEmpty(userName)) {
            logoutText.setText(this.getString(R.string.logout) + " " + userName);
        }
    }

    public final void showLoggedOutState() {
        updateSettingsLabels();
        logoutLayout.setVisibility(View.GONE);
        deleteAccountLayout.setVisibility(View.GONE);
        modifyPasswordLayout.setVisibility(View.GONE);
        accountNameText.setText(R.string.login_reg);
    }

    /**
     * Returns early while the title views are not yet bound, so calls made before onViewInit do
     * nothing.
     */
    public final void updateSettingsLabels() {
        if (confTitle == null || languageTitle == null) {
            return;
        }
        int themeLabelRes;
        // Any theme mode other than 1 or 2, including 0, is shown as following the system.
        int themeMode = AppGlobals.appConfig.getThemeMode();
        if (themeMode == 2) { // 深色模式
            themeLabelRes = R.string.theme_dark;
        } else if (themeMode == 1) { // 浅色模式
            themeLabelRes = R.string.theme_light;
        } else { // 跟随系统
            themeLabelRes = R.string.theme_system;
        }
        confTitle.setText(R.string.appearance);
        confDetail.setText(themeLabelRes);
        // An empty "app_lng" preference means no language was chosen, so the current locale is
        // used instead.
        String lang = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE)
                .getString("app_lng", "");
        if (TextUtils.isEmpty(lang)) {
            lang = LocaleUtils.getCurrentLocale(getContext());
        }
        languageTitle.setText(R.string.language);
        // "zh_CN" and "zh_TW" must match exactly, while other codes ignore case, so "DE" shows
        // "Deutsch"; any unmatched code, including an empty one, shows "English".
        languageDetail.setText("zh_CN".equals(lang) ? "\u7b80\u4f53\u4e2d\u6587" : ("zh_TW".equals(lang) ? "\u7e41\u9ad4\u4e2d\u6587" : ("ja".equalsIgnoreCase(lang) ? "\u65e5\u672c\u8a9e" : ("RU".equalsIgnoreCase(lang) ? "\u0420\u0443\u0441\u0441\u043a\u0438\u0439" : ("TR".equalsIgnoreCase(lang) ? "T\u00fcrk\u00e7e" : ("de".equalsIgnoreCase(lang) ? "Deutsch" : ("in".equalsIgnoreCase(lang) ? "Bahasa Indonesia" : ("AR".equalsIgnoreCase(lang) ? "\u0627\u0644\u0639\u0631\u0628\u064a\u0629" : ("es".equalsIgnoreCase(lang) ? "Espa\u00f1ol" : ("pt".equalsIgnoreCase(lang) ? "Portugu\u00eas" : ("vi".equalsIgnoreCase(lang) ? "Ti\u1ebfng Vi\u1ec7t" : ("fr".equalsIgnoreCase(lang) ? "Fran\u00e7ais" : ("ms".equalsIgnoreCase(lang) ? "Bahasa Melayu" : ("hi".equalsIgnoreCase(lang) ? "\u0939\u093f\u0928\u094d\u0926\u0940" : ("ko".equalsIgnoreCase(lang) ? "\ud55c\uad6d\uc5b4" : ("it".equalsIgnoreCase(lang) ? "Italiano" : ("pl".equalsIgnoreCase(lang) ? "Polski" : ("th".equalsIgnoreCase(lang) ? "\u0e44\u0e17\u0e22" : "English"))))))))))))))))));
        serverRegionTitle.setText(R.string.server_region);
        boolean loggedIn = AppUtils.userSession.isLoggedIn();
        // oss_us has three states: null hides the detail text, true shows the oss_us label and
        // false the oss_cn label; the row itself is shown and enabled only when logged in.
        Boolean ossUs = AppUtils.userSession.getUser().oss_us;
        serverRegionLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        serverRegionDivider.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        serverRegionLayout.setEnabled(loggedIn);
        serverRegionDetail.setVisibility(ossUs == null ? View.GONE : View.VISIBLE);
        if (ossUs != null) {
            serverRegionDetail.setText(Boolean.TRUE.equals(ossUs) ? R.string.oss_us : R.string.oss_cn);
        }
    }

    /**
     * Deletes the contents of dir depth-first but keeps dir itself; a null or non-directory
     * argument, or a null listing, does nothing, and failed deletions are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                int i = 0;
                int length = children.length;
                while (i < length) {
                    File child = children[i];
                    if (child.isDirectory()) {
                        // Children are emptied first because File.delete does not remove a
                        // directory that still has entries.
                        deleteRecursively(child);
                    }
                    child.delete();
                    i++;
                }
            }
        }
    }
}
