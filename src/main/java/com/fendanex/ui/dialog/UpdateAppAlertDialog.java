/*
 * Shows a 280 dp wide prompt about a newer app version taken from an AppConfigResponse, with three
 * buttons. Confirm opens the download address when one is given, cancel just closes, and the third
 * records the offered version as ignored in UpdatePrefs before closing.
 */
package com.fendanex.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import com.fendanex.R;
import com.fendanex.model.response.AppConfigResponse;
import com.fendanex.ui.base.BaseDialog;
import com.fendanex.util.AppUtils;
import com.fendanex.util.UpdatePrefs;

public class UpdateAppAlertDialog extends BaseDialog {

    private AppConfigResponse config;

    public UpdateAppAlertDialog(Activity activity, final AppConfigResponse config) {
        super(activity);
        this.config = config;
        setContentView(R.layout.dialog_update_app_alert);

        Window window = getWindow();

        // Without a window the dialog keeps its default size and position.
        if (null == window) {
            return;
        }

        WindowManager.LayoutParams attr = window.getAttributes();
        attr.x = 0;
        attr.y = 0;

            attr.width = AppUtils.dp2px(activity, 280);

        getWindow().setAttributes(attr);
    }

    @OnClick(R.id.confirm)
    void onConfirmClick() {
        // An empty or missing address skips opening a link, but the dialog still closes.
        if (!TextUtils.isEmpty(config.getNewest_app())) {
            AppUtils.openUrl(getOwnerActivity(), config.getNewest_app());
        }
        dismiss();
    }

    @OnClick(R.id.cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.not_notify)
    void onNotNotifyClick() {
        UpdatePrefs.getInstance().setIgnoredVersion(config.getVersion());
        dismiss();
    }
}
