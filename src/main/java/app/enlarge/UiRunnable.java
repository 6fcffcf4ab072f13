/*
 * Carries one UI action for the upgrade screen, posted by PurchaseManager.runOnActivity so that it
 * runs on the UI thread; kind chooses the action, and the view is cast to UpgradeFragment each
 * time it is used.
 */
package app.enlarge;

import com.fendanex.R;

import app.ui2.UpgradeFragment;

public final class UiRunnable implements Runnable {
    public final PurchaseManager target;
    public final int kind;

    public UiRunnable(PurchaseManager manager, com.android.billingclient.api.BillingResult result, int kind) {
        this.kind = kind;
        this.target = manager;
    }

    public UiRunnable(PurchaseManager manager, int kind) {
        this.kind = kind;
        this.target = manager;
    }

    @Override
    public void run() {
        // Kinds 0, 3, 4, 6 and 7 leave the screen as it is.
        switch (kind) {
            case 0:
                break;
            case 1:
                ((UpgradeFragment) target.view).showToast("GoodsId is not exist");
                break;
            case 2:
                ((UpgradeFragment) target.view).hideLoading();
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                ((UpgradeFragment) target.view).showLoading(R.string.loading);
                break;
            case 6:
                break;
            case 7:
                break;
        };

    }
}
