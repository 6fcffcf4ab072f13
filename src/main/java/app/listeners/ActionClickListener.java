/*
 * Routes one click handler through several screens by an integer action code, casting target to
 * the type that code expects, so a mismatched pairing fails with ClassCastException on click. The
 * password change and reset cases check input locally first and only then show a loading state,
 * run the request on the io scheduler, deliver the result to an ActionSubscriber on the main
 * thread, and register that subscriber with the presenter. The purchase path requires a logged-in
 * user, no pending purchase for that user, and a ready billing client before it asks Google Play
 * for owned purchases.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;

import api.ApiProvider;

import app.core.AppUtils;
import app.core.UserSession;
import app.enlarge.ActionSubscriber;
import app.enlarge.BillingQueryListener;
import app.enlarge.PurchaseManager;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import app.ui.viewholder.EmptyCardViewHolder;
import app.ui.viewholder.UpgradeViewHolder;
import app.ui2.ChangePasswordFragment;
import app.ui2.HistoryFragment;
import app.ui2.HomeFragment;
import app.ui2.ResetPasswordFragment;
import app.ui2.UpgradeFragment;
import app.view.BaseView;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.ui.activity.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Runtime type depends on action: MainActivity for 0, ChangePasswordFragment for 1,
     * HistoryFragment for 2, ResetPasswordFragment for 3, EmptyCardViewHolder for 4,
     * UpgradeViewHolder for any other code.
     */
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                // leave the history edit mode
                BaseFragment fragment = ((MainActivity) target).historyFragment;
                // instanceof is also false for null, so nothing happens while the history fragment
                // is not set.
                if (fragment instanceof HistoryFragment) {
                    HistoryFragment historyFragment = (HistoryFragment) fragment;
                    historyFragment.editing = false;
                    if (historyFragment.adapter != null) {
                        // Selections are cleared before edit mode is switched off, and the full
                        // refresh redraws every row in normal mode.
                        historyFragment.adapter.uncheckAll();
                        historyFragment.adapter.editMode = false;
                        historyFragment.adapter.notifyDataSetChanged();
                    }
                    // Called even when the adapter is null, so the activity still learns that
                    // editing ended.
                    historyFragment.notifyMainActivity();
                }
                break;
            }
            case 1: {
                ChangePasswordFragment passwordFragment = (ChangePasswordFragment) target;
                String newPassword = passwordFragment.newPasswordInput.getText().toString();
                String confirmPassword = passwordFragment.confirmPasswordInput.getText().toString();
                // Either field empty gives the same prompt, and no request is sent.
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    passwordFragment.showToast(R.string.input_new_password);
                    break;
                }
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    passwordFragment.showToast(R.string.password_not_same);
                    break;
                }
                BasePresenter presenter = passwordFragment.presenter;
                ((ChangePasswordFragment) presenter.view).showLoading(R.string.loading);
                // Passes code 0 here, where the reset case passes 2.
                ActionSubscriber subscriber = new ActionSubscriber(presenter, (BaseView) presenter.view, 0);
                // The request runs on the io scheduler and the subscriber runs on the main thread,
                // so it can update the fragment's views.
                ApiProvider.getService().updateUser(newPassword)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
                // Registering the subscriber lets the presenter dispose of it, which ends a
                // request that is still running.
                presenter.addDisposable(subscriber);
                break;
            }
            case 2: {
                ((HistoryFragment) target).openLogin();
                break;
            }
            case 3: {
                ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) target;
                String email = resetPasswordFragment.emailInput.getText().toString();
                if (email == null || email.trim().length() == 0 || !Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(email).matches()) {
                    resetPasswordFragment.showToast(R.string.username_like);
                    break;
                }
                BasePresenter presenter = resetPasswordFragment.presenter;
                ((ResetPasswordFragment) presenter.view).showLoading(R.string.loading);
                ActionSubscriber subscriber = new ActionSubscriber(presenter, (BaseView) presenter.view, 2);
                ApiProvider.getService().resetPassword(email)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
                presenter.addDisposable(subscriber);
                break;
            }
            case 4: {
                HomeFragment homeFragment = ((EmptyCardViewHolder) target).homeFragment;
                // A holder without a HomeFragment ignores the click.
                if (homeFragment != null) {
                    homeFragment.showSourcePicker(null);
                    break;
                }
                break;
            }
            default: {
                // start an in-app purchase for the selected upgrade item
                UpgradeViewHolder holder = (UpgradeViewHolder) target;
                UpgradeFragment fragment = holder.upgradeCallback;
                // No callback fragment means the click is ignored.
                if (fragment != null) {
                    String version = holder.upgradeItem.version;
                    UserSession session = AppUtils.userSession;
                    if (session.isLoggedIn()) {
                        PurchaseRecord latestPurchase = AppUtils.readLatestPurchase(FendaNexApplication.getInstance());
                        // A stored purchase for the same username, compared case-insensitively,
                        // blocks a new purchase; the alert uses the app.ui2.ActionClickListener
                        // class with code 1 and the stored record.
                        if (latestPurchase != null && latestPurchase.username.equalsIgnoreCase(session.getUser().username)) {
                            AppUtils.showAlert(fragment.getActivity(), fragment.getString(R.string.you_have_order_in_progress), new app.ui2.ActionClickListener(fragment, latestPurchase, 1));
                            break;
                        }
                        PurchaseManager purchaseManager = fragment.purchaseManager;
                        // Without a ready billing connection the user only sees the toast, and no
                        // purchase starts.
                        if (purchaseManager.billingClient.isReady()) {
                            BillingClient billingClient = purchaseManager.billingClient;
                            PurchasesResponseListener listener = new BillingQueryListener(purchaseManager, version);
                            // The purchases the user already owns come first; BillingQueryListener
                            // then acknowledges them or starts the purchase.
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
                        } else {
                            ((UpgradeFragment) purchaseManager.view).showToast("google connect error");
                        }
                        break;
                    } else {
                        // Logged-out users get a login prompt whose button is handled by
                        // NavigationClickListener with code 5.
                        AppUtils.showConfirm(fragment.getHostActivity(), null, fragment.getString(R.string.plz_login), null, new NavigationClickListener(5, fragment));
                        break;
                    }
                }
                break;
            }
        }
    }

}
