/*
 * Every method has an empty default, so a reply the screen did not override is dropped without
 * error. If a method here is renamed, an override that lacks @Override gives no compile error and
 * silently stops being called.
 */
package contract;

import com.fendanex.model.response.LoginResponse;
import com.fendanex.model.response.UserResponse;

import app.view.BaseView;

/**
 * Account replies a screen may take: the login sheet takes the login and register ones, the
 * settings tab the user, logout, delete-account and region ones. Each screen overrides what it
 * asked for.
 */
public interface AccountResultView extends BaseView {
    default void onLoginSuccess() {
    }

    default void onLoginFailed(LoginResponse response) {
    }

    default void onRegisterSuccess(LoginResponse response) {
    }

    default void onRegisterFailed(LoginResponse response) {
    }

    default void onUserInfo(UserResponse response) {
    }

    default void onUserInfoFailed(UserResponse response) {
    }

    default void onLogout() {
    }

    default void onDeleteAccountSuccess() {
    }

    default void onDeleteAccountError() {
    }

    /**
     * Region results come as a success and failure pair; neither callback carries the reply
     * itself.
     */
    default void onServerRegionUpdated() {
    }

    default void onServerRegionFailed() {
    }
}
