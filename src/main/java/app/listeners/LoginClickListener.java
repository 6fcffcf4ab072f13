/*
 * Handles the login screen's buttons by action code. The submit path trims both fields, checks the
 * username against an allowed-character pattern and the password for emptiness, and then calls the
 * presenter's register or login depending on the checkbox. Validation failures are thrown as
 * ValidationException and caught in the same method, which shows the message instead of sending a
 * request.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;

import com.fendanex.R;
import com.fendanex.ui.activity.LoginActivity;

import api.FragmentNavigator;

import app.core.AppUtils;

import exceptions.ValidationException;

import navigation.Destination;

import java.util.regex.Pattern;

public final class LoginClickListener implements View.OnClickListener {

    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0: close, 1: open password reset, otherwise: validate input and log in or register
        switch (this.action) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                FragmentNavigator.navigate(activity, Destination.ResetPasswordFragment);
                break;
            }
            default: {
                // Trimming comes first, so "  bob " is checked and sent as "bob", and a password
                // of only spaces counts as empty.
                String username = activity.emailField.getText().toString().trim();
                String password = activity.passwordField.getText().toString().trim();
                try {
                    if (username == null || username.trim().length() == 0 || !Pattern.compile("^[a-zA-Z0-9_@()~+&%\\-\\.]+$").matcher(username).matches()) {
                        throw new ValidationException(activity.getString(R.string.username_like));
                    } else if (TextUtils.isEmpty(password)) {
                        throw new ValidationException(activity.getString(R.string.password_error));
                    } else if (activity.registerCheckBox.isChecked()) {
                        activity.enlargePresenter.register(username, password);
                    } else {
                        activity.enlargePresenter.login(username, password);
                    }
                } catch (ValidationException e) {
                    // The message is not shown on a finishing activity, and a null message is
                    // skipped.
                    if (!activity.isFinishing() && e.message != null) {
                        AppUtils.showMessage(activity, e.message, null);
                    }
                }
                break;
            }
        }
    }

}
