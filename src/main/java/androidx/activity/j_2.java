package androidx.activity;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.PurchaseRecord;

import app.core.AppUtils;
import app.core.UserSession;
import app.ui2.ActionClickListener;
import app.ui2.PayFragment;
import app.ui2.UpgradeFragment;
import tasks.ThumbnailPresenter;

/**
 * UI-thread job picked by kind; c is what it works on. Kind 12: saving the pay QR failed (c is
 * the ThumbnailPresenter of the PayFragment). Kind 13: the upgrade page, shortly after it opens,
 * offers to upload a purchase of this user that was not verified yet (c is the UpgradeFragment).
 */
public final class j_2 implements Runnable {
    public final int a;
    public final Object c;

    public j_2(int kind, Object c) {
        this.a = kind;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (a) {
            case 12: {
                PayFragment fragment = (PayFragment) ((ThumbnailPresenter) c).fragment;
                fragment.hideLoading();
                fragment.showToast(R.string.fail);
                return;
            }
            default: {
                UpgradeFragment fragment = (UpgradeFragment) c;
                UserSession session = AppUtils.capabilities;
                if (!fragment.isAdded()) {
                    return;
                }
                PurchaseRecord latestPurchase = AppUtils.readLatestPurchase(FendaNexApplication.getInstance());
                // Only a purchase of the logged-in user (compared case-insensitively) is offered.
                if (latestPurchase != null && latestPurchase.username.equalsIgnoreCase(session.getUser().username)) {
                    AppUtils.showAlert(fragment.getActivity(), fragment.getString(R.string.you_have_order_in_progress), new ActionClickListener(this, latestPurchase, 0));
                }
            }
        }
    }
}
