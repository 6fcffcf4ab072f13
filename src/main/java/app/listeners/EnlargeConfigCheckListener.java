/*
 * Shows the scale quota hint on EnlargeConfigActivity while the watched button is checked and
 * hides it when unchecked, so the hint always follows the check state.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.core.AppUtils;

import com.fendanex.ui.activity.EnlargeConfigActivity;

public final class EnlargeConfigCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EnlargeConfigActivity activity;

    public EnlargeConfigCheckListener(EnlargeConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.setVisible(activity.scaleQuotaHintView, isChecked);
    }

}
