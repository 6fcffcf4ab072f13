/*
 * Runs one of two UI-thread follow-ups chosen by kind and casts target to the type that kind
 * expects, so a mismatched pair fails with ClassCastException. Kind 12 only closes the pay
 * screen's loading and reports failure. Any other kind offers the latest saved purchase on the
 * upgrade page.
 */
package app.ui2;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.PurchaseRecord;

import app.core.AppUtils;
import app.core.UserSession;
import tasks.RxJob;

/**
 * UI-thread job picked by kind; target is what it works on. Kind 12: saving the pay QR failed
 * (target is the RxJob of the PayFragment). Kind 13: the upgrade page, shortly after
 * it opens, offers to upload a purchase of this user that was not verified yet (target is the
 * UpgradeFragment).
 */
public final class UpgradeUiJob implements Runnable {
    public final int kind;
    public final Object target;

    public UpgradeUiJob(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                PayFragment fragment = (PayFragment) ((RxJob) target).target;
                fragment.hideLoading();
                fragment.showToast(R.string.fail);
                return;
            }
            default: {
                UpgradeFragment fragment = (UpgradeFragment) target;
                UserSession session = AppUtils.userSession;
                // The job runs after a delay, so the page may already be detached; getActivity and
                // getString below need an attached fragment.
                if (!fragment.isAdded()) {
                    return;
                }
                PurchaseRecord latestPurchase = AppUtils.readLatestPurchase(FendaNexApplication.getInstance());
                // Only a purchase of the logged-in user (compared case-insensitively) is offered.
                if (latestPurchase != null && latestPurchase.username.equalsIgnoreCase(session.getUser().username)) {
                    // The alert's listener receives this job and the purchase, with action 0.
                    AppUtils.showAlert(fragment.getActivity(), fragment.getString(R.string.you_have_order_in_progress), new ActionClickListener(this, latestPurchase, 0));
                }
            }
        }
    }
}
