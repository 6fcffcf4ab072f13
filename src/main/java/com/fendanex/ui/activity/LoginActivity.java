/*
 * Bottom-sheet login screen that also handles registration, driven by an EnlargePresenter and
 * reporting back through AccountResultView callbacks. After a successful login or registration it
 * asks the presenter for user info. Whether that load succeeds or fails, it broadcasts the login
 * action, returns RESULT_OK and closes. Login or registration failures instead show a toast chosen
 * from the response status. On a fresh start the email field is prefilled with the stored user
 * name.
 */
package com.fendanex.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fendanex.R;
import com.fendanex.model.response.LoginResponse;
import com.fendanex.model.response.UserResponse;

import app.ui.BaseActivity;

import app.listeners.LoginClickListener;
import app.listeners.LoginFocusListener;

import app.enlarge.EnlargePresenter;

import app.core.AppGlobals;
import app.core.AppUtils;
import app.ui.BasePresenter;

import contract.AccountResultView;

public class LoginActivity extends BaseActivity implements AccountResultView {
    public static final int REQUEST_LOGIN = 0;
    public EditText emailField;
    public EditText passwordField;
    public CompoundButton registerCheckBox;
    public Button submitButton;
    /**
     * Typed reference to the presenter returned from createPresenter, so the callbacks can call
     * loadUserInfo on it.
     */
    public EnlargePresenter enlargePresenter;

    @Override
    public final View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    /**
     * The whole layout is inflated here as the root view, which is why createContentView returns
     * null.
     */
    @Override
    public final ViewGroup createRootView(LayoutInflater layoutInflater) {
        return (ViewGroup) layoutInflater.inflate(R.layout.activity_login, null, false);
    }

    @Override
    public final void onViewReady() {
        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);
        registerCheckBox = findViewById(R.id.login_register);
        submitButton = findViewById(R.id.login_submit);

        // One focus listener instance is shared by both input fields.
        LoginFocusListener focusListener = new LoginFocusListener(this);

        emailField.setShowSoftInputOnFocus(true);
        passwordField.setShowSoftInputOnFocus(true);

        emailField.setOnFocusChangeListener(focusListener);
        passwordField.setOnFocusChangeListener(focusListener);

        // Codes 0, 1 and 2 tell the close, forgot and submit views apart within the one listener
        // class.
        findViewById(R.id.login_close).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.login_forgot).setOnClickListener(new LoginClickListener(this, 1));
        submitButton.setOnClickListener(new LoginClickListener(this, 2));
    }

    @Override
    public final BasePresenter createPresenter() {
        enlargePresenter = new EnlargePresenter();
        return enlargePresenter;
    }

    public final void onNetworkError() {
    }

    public final void onCancel() {
    }

    public final void onEmpty() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A transparent background, full width and content height let the window sit at the bottom
        // at full screen width, sized to its content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.28f);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Prefill only on a fresh start; on recreation the EditText restores its own text, which
        // this would overwrite.
        if (savedInstanceState == null) {
            // Reads "user_name" from the private "fendanex" preferences; when it is missing, the
            // empty default leaves the field blank.
            SharedPreferences sharedPreferences = AppGlobals.appConfig.context.getSharedPreferences("fendanex", MODE_PRIVATE);
            String userName = sharedPreferences.getString("user_name", "");
            if (!TextUtils.isEmpty(userName)) {
                emailField.setText(userName);
                // Puts the cursor after the prefilled name.
                emailField.setSelection(emailField.length());
            }
        }
    }

    @Override
    public final void onRegisterSuccess(LoginResponse loginResponse) {
        // A login response alone does not close the screen. User info is loaded first, and
        // onUserInfo finishes.
        enlargePresenter.loadUserInfo();
    }

    @Override
    public final void onUserInfo(UserResponse userResponse) {
        // This action is one the EnlargeConfigActivity receiver listens for, so an open config
        // screen can react to the new session.
        AppUtils.sendBroadcast(this, "com.fendanex.action.login");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A failed user-info load still counts as logged in and sends the same broadcast and RESULT_OK
     * as onUserInfo.
     */
    @Override
    public final void onUserInfoFailed(UserResponse response) {
        AppUtils.sendBroadcast(this, "com.fendanex.action.login");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onLoginFailed(LoginResponse response) {
        showLoginError(response);
    }

    @Override
    public final void onRegisterFailed(LoginResponse response) {
        showLoginError(response);
    }

    /**
     * Same path as onRegisterSuccess: the screen closes only in the user-info callbacks.
     */
    @Override
    public final void onLoginSuccess() {
        enlargePresenter.loadUserInfo();
    }

    public final void onLoadStart() {
    }

    public final void onLoadEnd() {
    }

    /**
     * "password_error" and "not_exist" get their own messages. Any other status, a null status or
     * a null response shows the generic error.
     */
    public final void showLoginError(LoginResponse response) {
        if (response != null) {
            String status = response.getStatus();
            if ("password_error".equals(status)) {
                showToast(R.string.password_error);
            } else if ("not_exist".equals(status)) {
                showToast(R.string.user_not_exist);
            } else {
                showToast(R.string.error);
            }
        } else {
            showToast(R.string.error);
        }
    }
}
