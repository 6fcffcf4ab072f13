/*
 * Delivers login and registration replies from EnlargePresenter to its AccountResultView. The type
 * fixed at construction picks the callbacks: 0 for registration and any other value for login.
 * HttpResponse.isResponseOk decides success or failure. Replies are dropped while the view is
 * detached, and no session key is compared.
 */
package app.enlarge;

import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.LoginResponse;

import app.net.BaseResponseSubscriber;

import contract.AccountResultView;
import app.view.BaseView;

public final class LoginResponseSubscriber extends BaseResponseSubscriber {

    /**
     * EnlargePresenter passes 0 from register and 1 from login.
     */
    public final int type;
    public final EnlargePresenter presenter;

    public LoginResponseSubscriber(EnlargePresenter enlargePresenter, BaseView view, int type) {
        super(view, true, true);
        this.type = type;
        this.presenter = enlargePresenter;
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.type) {
            case 0: {
                LoginResponse loginResponse = (LoginResponse) obj;
                EnlargePresenter enlargePresenter = this.presenter;
                if (enlargePresenter.isViewAttached()) {
                    AccountResultView accountView = (AccountResultView) enlargePresenter.view;
                    if (HttpResponse.isResponseOk(loginResponse)) {
                        accountView.onRegisterSuccess(loginResponse);
                    } else {
                        accountView.onRegisterFailed(loginResponse);
                    }
                }
                return;
            }
            default: {
                LoginResponse loginResponse = (LoginResponse) obj;
                EnlargePresenter enlargePresenter = this.presenter;
                if (enlargePresenter.isViewAttached()) {
                    AccountResultView accountView = (AccountResultView) enlargePresenter.view;
                    if (HttpResponse.isResponseOk(loginResponse)) {
                        // Login success hands the view no response, whereas registration success
                        // passes the LoginResponse.
                        accountView.onLoginSuccess();
                    } else {
                        accountView.onLoginFailed(loginResponse);
                    }
                }
                return;
            }
        }
    }
}
