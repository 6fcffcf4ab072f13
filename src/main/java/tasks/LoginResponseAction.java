/*
 * Runs as a side step on each login or register reply. A reply that isResponseOk does not accept
 * leaves the session untouched, and the reply itself passes on unchanged.
 */
package tasks;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.LoginResponse;

import io.reactivex.functions.Consumer;

import app.core.AppUtils;

/**
 * doOnNext of the login and register calls: an OK reply stores the user in the session before the
 * screen hears of it.
 */
public final class LoginResponseAction implements Consumer<LoginResponse> {

    @Override
    public void accept(LoginResponse response) {
        if (HttpResponse.isResponseOk(response)) {
            AppUtils.userSession.login(FendaNexApplication.getInstance(), response);
        }
    }
}
