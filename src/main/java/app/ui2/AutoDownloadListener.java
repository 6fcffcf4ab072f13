/*
 * Stores the "auto_download_jpg" preference when a settings toggle changes, but will not turn it
 * on without storage permission. In that case it broadcasts a permission request and unchecks the
 * view. While it does so the listener is detached, so the revert is not stored. It then shows a
 * tip. The mode picks which fragment class owns the toggle and whether the screen is closed
 * afterwards.
 */
package app.ui2;

import android.content.Context;
import android.widget.CompoundButton;

import com.fendanex.R;

import app.core.AppGlobals;
import app.core.AppUtils;
import app.ui.BaseFragment;

public final class AutoDownloadListener implements CompoundButton.OnCheckedChangeListener {
    public final BaseFragment target;
    /**
     * 0 means target is a SettingsFragment with a check box, and any other value means a
     * SettingFragment with a switch, since each branch casts target to that class.
     */
    public final int mode;

    public AutoDownloadListener(BaseFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (mode) {
            case 0: {
                SettingsFragment settings = (SettingsFragment) target;

                if (isChecked && !AppUtils.hasStoragePermission()) {
                    AppUtils.sendBroadcast(settings.getActivity(), "com.fendanex.action.permission");

                    // Revert the check without triggering this listener again
                    settings.autoDownloadCheckBox.setOnCheckedChangeListener(null);
                    settings.autoDownloadCheckBox.setChecked(false);
                    settings.autoDownloadCheckBox.setOnCheckedChangeListener(this);

                    settings.showErrorToast(R.string.permission_tip);
                    // Only the mode 0 path closes the hosting activity after the refusal.
                    settings.finishActivity();
                } else {
                    // Unchecking never needs permission, so it is stored at once, and apply writes
                    // the change asynchronously.
                    AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putBoolean("auto_download_jpg", isChecked).apply();
                }

                return;
            }

            default: {
                SettingFragment settings = (SettingFragment) target;

                if (isChecked && !AppUtils.hasStoragePermission()) {
                    AppUtils.sendBroadcast(settings.getActivity(), "com.fendanex.action.permission");

                    // Revert the check without triggering this listener again
                    settings.autoDownloadSwitch.setOnCheckedChangeListener(null);
                    settings.autoDownloadSwitch.setChecked(false);
                    settings.autoDownloadSwitch.setOnCheckedChangeListener(this);

                    settings.showErrorToast(R.string.permission_tip);
                } else {
                    AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putBoolean("auto_download_jpg", isChecked).apply();
                }

                return;
            }
        }
    }
}
