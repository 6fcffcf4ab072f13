/*
 * Routes replies from EnlargePresenter's account requests to the attached AccountResultView, with
 * the handling chosen by the integer type fixed at construction. Each reply is cast to the
 * response class its type expects. HttpResponse.isResponseOk then decides whether a success or a
 * failure callback fires. The requestTag captured when the request started is checked against
 * AppUtils.userSession, so replies that arrive after the session has changed are ignored. The
 * region branch also writes the returned region into the stored User before it notifies the view.
 */
package app.enlarge;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.User;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.ServerRegionResponse;
import com.fendanex.model.response.UserResponse;

import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;
import app.net.BaseResponseSubscriber;

import contract.AccountResultView;
import app.view.BaseView;

/**
 * Type 0 handles delete account, 1 user info, and any other type the server region. Every branch drops
 * replies whose session tag is no longer valid.
 */
public final class AppResponseSubscriber extends BaseResponseSubscriber {

    /**
     * Selects the branch in onResponse and onError. EnlargePresenter passes 2 for the region
     * request, and the three-argument constructor always sets 1.
     */
    public final int type;
    public final EnlargePresenter presenter;
    /**
     * Session key taken when the request was issued and compared with the live session in every
     * branch.
     */
    public final SessionKey requestTag;

    /**
     * Passes true, true to the base subscriber, while the three-argument constructor at the end of
     * the class calls super(view) alone.
     */
    public AppResponseSubscriber(EnlargePresenter enlargePresenter, BaseView view, SessionKey tag, int type) {
        super(view, true, true);
        this.type = type;
        this.presenter = enlargePresenter;
        this.requestTag = tag;
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.type) {
            case 0: {
                HttpResponse httpResponse = (HttpResponse) obj;
                EnlargePresenter enlargePresenter = this.presenter;
                if (enlargePresenter.isViewAttached()) {
                    UserSession userSession = AppUtils.userSession;
                    if (userSession.isSessionValid(this.requestTag)) {
                        if (HttpResponse.isResponseOk(httpResponse)) {
                            // The local session is cleared only on an OK reply. A failed deletion
                            // keeps it.
                            userSession.logout();
                            ((AccountResultView) enlargePresenter.view).onDeleteAccountSuccess();
                        } else {
                            ((AccountResultView) enlargePresenter.view).onDeleteAccountError();
                        }
                    }
                }
                return;
            }
            case 1: {
                UserResponse userResponse = (UserResponse) obj;
                EnlargePresenter enlargePresenter = this.presenter;
                // The && short-circuits, so the session is consulted only while the view is
                // attached.
                if (enlargePresenter.isViewAttached() && AppUtils.userSession.isSessionValid(this.requestTag)) {
                    AccountResultView accountView = (AccountResultView) enlargePresenter.view;
                    if (HttpResponse.isResponseOk(userResponse)) {
                        accountView.onUserInfo(userResponse);
                    } else {
                        accountView.onUserInfoFailed(userResponse);
                    }
                }
                return;
            }
            default: {
                ServerRegionResponse serverRegionResponse = (ServerRegionResponse) obj;
                UserSession userSession = AppUtils.userSession;
                // Locks the shared session so that reading the User, setting oss_us and saving
                // happen as one step, relative to other blocks that synchronize on the same
                // object.
                synchronized (userSession) {
                    if (userSession.isSessionValid(this.requestTag)) {
                        // An OK reply whose info is null counts as a failure, so oss_us is never
                        // overwritten with null.
                        if (HttpResponse.isResponseOk(serverRegionResponse) && serverRegionResponse.getInfo() != null) {
                            User user = userSession.getUser();
                            user.oss_us = serverRegionResponse.getInfo();
                            // The changed User is set on the in-memory session and also passed to
                            // saveUser with the application instance.
                            userSession.setUser(user);
                            UserSession.saveUser(FendaNexApplication.getInstance(), user);
                            // The region is stored even when the view has detached; only the
                            // callback depends on attachment.
                            if (this.presenter.isViewAttached()) {
                                ((AccountResultView) this.presenter.view).onServerRegionUpdated();
                            }
                        } else if (this.presenter.isViewAttached()) {
                            ((AccountResultView) this.presenter.view).onServerRegionFailed();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Only type 1 tells the view about a transport error; all other types rely on the base
        // subscriber's onError alone.
        switch (this.type) {
            case 1:
                super.onError(e);
                EnlargePresenter enlargePresenter = this.presenter;
                if (enlargePresenter.isViewAttached() && AppUtils.userSession.isSessionValid(this.requestTag)) {
                    ((AccountResultView) enlargePresenter.view).onUserInfoFailed(null);
                    return;
                }
                return;
            default:
                super.onError(e);
                return;
        }
    }

    /**
     * Form used by loadUserInfo; it fixes the type at 1, so replies go to onUserInfo or
     * onUserInfoFailed.
     */
    public AppResponseSubscriber(EnlargePresenter enlargePresenter, BaseView view, SessionKey tag) {
        super(view);
        this.type = 1;
        this.presenter = enlargePresenter;
        this.requestTag = tag;
    }
}
