/*
 * Starts account, region and enlarge requests for the attached view and hands each result to a
 * subscriber or consumer in this package. Network calls run on Schedulers.io() and deliver on the
 * Android main thread. Every subscription is registered with addDisposable. Requests tied to the
 * login state capture the session key first, so their subscriber can drop replies once the session
 * has changed. checkOverLimit is a static rule that UriConfigLoader also applies to flag oversize
 * images.
 */
package app.enlarge;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import api.ApiProvider;
import contract.AccountResultView;
import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;
import app.ui.BasePresenter;
import tasks.LoginResponseAction;
import tasks.RxJob;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.view.BaseView;

public final class EnlargePresenter extends BasePresenter {

    public static final Object lock = new Object();

    // Free or expired users may not enlarge images above 3000 px per side or 10 MB.
    public static void checkOverLimit(EnlargeConfig enlargeConfig) {
        UserSession userSession = AppUtils.userSession;
        String str = userSession.getUser().version;
        // A user whose version is non-empty and not "none", and who is not expired, returns at
        // once. For any other user, a 4000 x 2000 image is flagged because 4000 > 3000. A 2000 x
        // 2000 image of 12 MB is also flagged because 12582912 > 10485760.
        if (!AppUtils.isNullOrEmpty(str) && !"none".equals(str) && !userSession.getUser().is_expire) {
            return;
        }
        // 1048576 * 10 = 10485760 bytes. The tests are strict, so an image exactly 3000 px wide or
        // exactly 10485760 bytes passes.
        if (enlargeConfig.file_height <= 3000 && enlargeConfig.file_width <= 3000 && !(enlargeConfig.files_size > 1048576.0f * 10.0f)) {
            return;
        }
        // Only ever sets the flag; an earlier true value is never cleared here.
        enlargeConfig.isOverLimit = true;
    }

    public void loadUserInfo() {
        SessionKey sessionKey = AppUtils.userSession.getSessionKey();
        AppResponseSubscriber appResponseSubscriber = new AppResponseSubscriber(this, (BaseView) this.view, sessionKey);
        // doOnNext runs RxJob built with 17 and the same session key on each reply before it
        // reaches the main-thread subscriber.
        ApiProvider.getService().getUser().subscribeOn(Schedulers.io()).doOnNext(new RxJob(17, sessionKey)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(appResponseSubscriber);
        addDisposable(appResponseSubscriber);
    }

    public void login(String username, String password) {
        ((AccountResultView) this.view).showLoading(R.string.loading);
        // Type 1 makes LoginResponseSubscriber report through onLoginSuccess and onLoginFailed.
        LoginResponseSubscriber loginResponseSubscriber = new LoginResponseSubscriber(this, (BaseView) this.view, 1);
        ApiProvider.getService().loginWithFlag(username, password, 1).subscribeOn(Schedulers.io()).doOnNext(new LoginResponseAction()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginResponseSubscriber);
        addDisposable(loginResponseSubscriber);
    }

    public void loadHistory() {
        SessionKey sessionKey = AppUtils.userSession.getSessionKey();
        // Issues the same getUser call as loadUserInfo, but without the doOnNext step, and
        // delivers to ResponseCallback with type 2.
        ResponseCallback responseCallback = new ResponseCallback(this, (BaseView) this.view, sessionKey, 2);
        ApiProvider.getService().getUser().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseCallback);
        addDisposable(responseCallback);
    }

    public void register(String username, String password) {
        ((AccountResultView) this.view).showLoading(R.string.loading);
        LoginResponseSubscriber loginResponseSubscriber = new LoginResponseSubscriber(this, (BaseView) this.view, 0);
        // Registration calls the service's login endpoint rather than loginWithFlag. The reply
        // goes through the type 0 subscriber to onRegisterSuccess or onRegisterFailed.
        ApiProvider.getService().login(username, password).subscribeOn(Schedulers.io()).doOnNext(new LoginResponseAction()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginResponseSubscriber);
        addDisposable(loginResponseSubscriber);
    }

    public void loadServerRegion() {
        SessionKey sessionKey = AppUtils.userSession.getSessionKey();
        ((AccountResultView) this.view).showLoading(R.string.loading);
        // Type 2 falls into the default branch of AppResponseSubscriber, which stores the returned
        // region on the user.
        AppResponseSubscriber appResponseSubscriber = new AppResponseSubscriber(this, (BaseView) this.view, sessionKey, 2);
        ApiProvider.getService().updateOssRegion("").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(appResponseSubscriber);
        addDisposable(appResponseSubscriber);
    }

    public void enlargeFiles(ArrayList configs) {
        // The type 0 consumer casts each emitted item to EnlargeStatusResult, so the job created
        // with 15 and the configs must emit that type.
        addDisposable(Observable.create(new RxJob(15, configs)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EnlargeResultConsumer(this, 0)));
    }
}
