package app.listeners;

import android.view.View;

import androidx.appcompat.app.m0_2;

import com.fendanex.ui.activity.LoginActivity;

public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final LoginActivity activity;

    public LoginFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Acts only when focus is gained, and posts the work so it runs after the focus change has
        // finished.
        if (hasFocus) {
            v.post(new m0_2(activity, 3, v));
        }
    }

}
