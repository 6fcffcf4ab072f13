/*
 * onViewInit binds the account widgets, and createPresenter builds the EnlargePresenter that
 * onActivityCreated then uses. If the session is logged in, an AccountInfoSubscriber is built from
 * the presenter, its view and the session key, subscribed to the user request, and handed back to
 * the presenter. Without a login the host activity is closed straight away.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.model.response.UserResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import api.ApiProvider;
import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;
import app.enlarge.AccountInfoSubscriber;
import app.enlarge.EnlargePresenter;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import app.view.BaseView;
import views.AccountView;

/**
 * Shows the signed-in account; onActivityCreated starts the load and showAccount handles the reply.
 */
public class AccountInfoFragment extends BaseFragment implements AccountView {
    /**
     * Set only by createPresenter, and onActivityCreated dereferences it without a null check, so
     * createPresenter must have run first.
     */
    public EnlargePresenter enlargePresenter;
    public TextView activePlansText;
    public TextView availableQuotaText;
    public ScrollView contentView;
    public TextView currentPeriodQuotaText;
    public ProgressBar loadingBar;
    public LinearLayout planDetailsLayout;
    public LinearLayout planListLayout;
    public TextView usernameText;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        UserSession userSession = AppUtils.userSession;
        if (userSession.isLoggedIn()) {
            EnlargePresenter presenter = enlargePresenter;
            SessionKey sessionKey = userSession.getSessionKey();
            AccountInfoSubscriber subscriber = new AccountInfoSubscriber(presenter, (BaseView) presenter.view, sessionKey);
            // The request runs on the io scheduler and the result comes back on the main thread,
            // so the subscriber may touch views.
            ApiProvider.getService().getUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
            // The subscriber is registered with the presenter as a disposable after subscribing,
            // so the presenter holds every request this screen starts.
            presenter.addDisposable(subscriber);
            return;
        }
        finishActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_info, container, false);
    }

    @Override
    public final void onViewInit(View view) {
        contentView = view.findViewById(R.id.account_content);
        loadingBar = view.findViewById(R.id.account_loading);
        usernameText = view.findViewById(R.id.account_username_value);
        activePlansText = view.findViewById(R.id.account_active_plans_value);
        currentPeriodQuotaText = view.findViewById(R.id.account_current_period_quota_value);
        availableQuotaText = view.findViewById(R.id.account_available_quota_value);
        planDetailsLayout = view.findViewById(R.id.account_plan_details);
        planListLayout = view.findViewById(R.id.account_plan_list);
    }

    @Override
    public final BasePresenter createPresenter() {
        EnlargePresenter enlargePresenter = new EnlargePresenter();
        this.enlargePresenter = enlargePresenter;
        return enlargePresenter;
    }

    public final void showAccount(UserResponse response) {
        // The bar is hidden before the null check so it never keeps spinning on an empty reply.
        loadingBar.setVisibility(View.GONE);
        // A null reply stops here, after the bar has already been hidden.
        if (response == null) {
            return;
        }
        // The checks run in order: "no_login" logs out and closes; a null or empty status shows
        // the generic error string; any other status text, for example "abc", is shown as the
        // toast itself.
        if ("no_login".equals(response.getStatus())) {
            AppUtils.userSession.logout();
            finishActivity();
        } else if (TextUtils.isEmpty(response.getStatus())) {
            showToast(R.string.error);
        } else {
            showToast(response.getStatus());
        }
    }
}
