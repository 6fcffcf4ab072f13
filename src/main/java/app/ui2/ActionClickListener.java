/*
 * Runs one of several click actions chosen by the action code. Codes 0 and 1 upload a
 * PurchaseRecord through an UpgradeFragment's purchaseManager, code 2 requests permissions on
 * MainActivity, and any other code opens the system app-details settings screen. The fields
 * primary and secondary are untyped and are cast differently for each action, so the constructor
 * and arguments must match the code.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.core.AppUtils;

import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.ui.activity.MainActivity;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Cast at click time to the type the action needs; a mismatch throws ClassCastException only
     * when the view is clicked, not at construction.
     */
    public final Object secondary;
    public final Object primary;
    public final int action;

    /**
     * The argument order differs from the other constructor: here the first argument, activity,
     * goes to primary and the second goes to secondary.
     */
    public ActionClickListener(Activity activity, Object secondary, int action) {
        this.action = action;
        this.primary = activity;
        this.secondary = secondary;
    }

    public ActionClickListener(Object secondary, PurchaseRecord primary, int action) {
        this.action = action;
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            default: {
                // Reached for every code other than 0, 1 and 2: primary must be an Activity and
                // secondary a MainActivity, which receives the result under request code 16061.
                Intent defaultIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a "package:<name>" Uri from the primary activity's own package.
                defaultIntent.setData(Uri.fromParts("package", ((Activity) primary).getPackageName(), null));
                ((MainActivity) secondary).startActivityForResult(defaultIntent, 16061);
                return;
            }
            // Here secondary is an UpgradeUiJob whose target must be an UpgradeFragment.
            case 0: {
                ((UpgradeFragment) ((UpgradeUiJob) secondary).target).purchaseManager.uploadPurchase((PurchaseRecord) primary);
                return;
            }
            case 1: {
                ((UpgradeFragment) secondary).purchaseManager.uploadPurchase((PurchaseRecord) primary);
                return;
            }
            // Needs the Activity constructor, for example new ActionClickListener(mainActivity,
            // permissionNames, 2), so primary is the MainActivity and secondary the String[] of
            // permissions.
            case 2: {
                AppUtils.requestPermissions((MainActivity) primary, (String[]) secondary);
            }
        }
    }
}
