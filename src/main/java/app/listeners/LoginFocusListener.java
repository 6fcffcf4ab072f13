/*
 * When the field gains focus, posts a PostedJob with code 3 to the view's queue, so it runs after
 * the current focus change; losing focus does nothing.
 */
package app.listeners;

import android.view.View;

import com.fendanex.ui.activity.LoginActivity;

import app.core.PostedJob;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final LoginActivity activity;

    public LoginFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus) {
            v.post(new PostedJob(activity, 3, v));
        }
    }

}
