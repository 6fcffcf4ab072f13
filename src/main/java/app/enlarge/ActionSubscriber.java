/*
 * Handles the results of several account and purchase requests, with action choosing the branch.
 * The password change and reset branches hide the loading state, then either confirm success or
 * toast the server's status text, falling back to a generic error string. The purchase branches
 * delete the cached latest_purchase.json before acting on the outcome. Every branch that touches
 * the view first checks that the presenter's view is attached.
 */
package app.enlarge;

import android.content.Context;
import android.text.TextUtils;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.response.HttpResponse;

import java.io.File;

import app.net.BaseResponseSubscriber;
import app.core.AppUtils;
import app.listeners.NavigationClickListener;
import app.ui.BasePresenter;
import app.ui2.ChangePasswordFragment;
import app.ui2.ResetPasswordFragment;
import app.ui2.UpgradeFragment;
import app.view.BaseView;

/**
 * action selects both the cast of target and the fragment: 0 is change password, 2 is reset
 * password and 1 is purchase confirmation, all on EnlargePresenter; any other value uses
 * PurchaseManager. A mismatched target throws ClassCastException.
 */
public final class ActionSubscriber extends BaseResponseSubscriber {
    public final int action;
    public final BasePresenter target;

    public ActionSubscriber(BasePresenter p, BaseView v, int action){
        super(v);
        this.action = action;
        this.target = p;
    }

    @Override
    public void onError(Throwable t) {
        // Only action 3 adds to the base error handling, hiding the upgrade screen's loading state
        // while the view is attached.
        switch (action){
            case 3:
                super.onError(t);
                BasePresenter p = (PurchaseManager) this.target;
                if (!p.isViewAttached()) {
                    break;
                }
                ((UpgradeFragment) p.view).hideLoading();
                break;
            default:
                super.onError(t);
                break;
        }
    }

    @Override
    public void onResponse(Object o) {
        boolean succ;
        switch (this.action) {
            case 0:
                HttpResponse response = (HttpResponse) o;
                BasePresenter p = (EnlargePresenter) this.target;
                if (!p.isViewAttached()) {
                    break;
                }
                ((ChangePasswordFragment) p.view).hideLoading();
                if (HttpResponse.isResponseOk(response)) {
                    ((ChangePasswordFragment) p.view).showErrorToast(R.string.reset_success);
                    ((ChangePasswordFragment) p.view).finishActivity();
                    return;
                }
                // A non-empty status string from the server is shown verbatim; a null response or
                // an empty status gives the generic error.
                if (response != null && !TextUtils.isEmpty(response.getStatus())) {
                    ((ChangePasswordFragment) p.view).showToast(response.getStatus());
                    return;
                } else {
                    ((ChangePasswordFragment) p.view).showToast(R.string.error);
                    return;
                }
            case 1:
                HttpResponse response2 = (HttpResponse) o;
                Context context = FendaNexApplication.getInstance();
                // The cached purchase file is removed before the outcome is checked; a false
                // result from delete is ignored and a SecurityException is swallowed.
                File cacheFile = new File(context.getFilesDir(), "latest_purchase.json");
                if (cacheFile.exists()) {
                    try {
                        cacheFile.delete();
                    } catch (SecurityException e) {
                    }
                }
                // Only an OK response reloads history; this branch never touches the view, so it
                // runs even when the view is detached.
                if (HttpResponse.isResponseOk(response2)) {
                    ((EnlargePresenter) this.target).loadHistory();
                }
                return;
            case 2:
                HttpResponse resetResponse = (HttpResponse) o;
                p = (EnlargePresenter) this.target;
                if (!p.isViewAttached()) {
                    return;
                }
                ((ResetPasswordFragment) p.view).hideLoading();
                if (HttpResponse.isResponseOk(resetResponse)) {
                    ResetPasswordFragment fragment = (ResetPasswordFragment) p.view;
                    // On success the check-email message is shown with a NavigationClickListener
                    // of kind 4 bound to the fragment.
                    AppUtils.showMessage(fragment.activity, fragment.getString(R.string.check_email),
                            new NavigationClickListener(4, fragment));
                    return;
                }
                if (resetResponse != null && !TextUtils.isEmpty(resetResponse.getStatus())) {
                    ((ResetPasswordFragment) p.view).showToast(resetResponse.getStatus());
                    return;
                } else {
                    ((ResetPasswordFragment) p.view).showToast(R.string.error);
                    return;
                }
            default:
                HttpResponse response4 = (HttpResponse) o;
                Context context2 = FendaNexApplication.getInstance();
                // Same cache deletion as action 1, done before the attach check, so the file is
                // removed even when the view is gone.
                File cacheFile2 = new File(context2.getFilesDir(), "latest_purchase.json");
                if (cacheFile2.exists()) {
                    try {
                        cacheFile2.delete();
                    } catch (SecurityException e2) {
                    }
                }
                // Every action other than 0, 1 and 2, including 3, lands here and needs a
                // PurchaseManager target.
                p = (PurchaseManager) this.target;
                if (!p.isViewAttached()) {
                    break;
                }
                ((UpgradeFragment) p.view).hideLoading();
                succ = HttpResponse.isResponseOk(response4);
                // On success the fragment is marked loaded and the purchase manager reloads the
                // upgrade items; a failed payment shows pay_error instead.
                if (succ) {
                    UpgradeFragment fragment2 = (UpgradeFragment) p.view;
                    fragment2.showErrorToast(R.string.pay_succ);
                    fragment2.hasLoaded = true;
                    fragment2.purchaseManager.loadUpgradeItems();
                    return;
                }
                ((UpgradeFragment) p.view).showErrorToast(R.string.pay_error);
        }

    }
}
