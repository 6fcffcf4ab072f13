/*
 * Runs the change-password screen: two text fields, an OK button and a presenter that sends the
 * change request. The view fields and the OK click are wired by the generated binding class, and
 * createPresenter stores the presenter that onOkClick later calls. The presenter reports back
 * through onSuccess or onError, which show a message and either close the host activity or stay on
 * the screen with an alert.
 */
package com.fendanex.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.fendanex.R;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.presenter.ChangePasswordPresenter;
import com.fendanex.mvp.view.ChangePasswordView;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.ui.base.BaseFragment;

public class ChangePasswordFragment extends BaseFragment implements ChangePasswordView {

    /**
     * Assigned only in createPresenter; onOkClick uses it without a null check, so that method
     * must have run before the first click.
     */
    private ChangePasswordPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ChangePasswordPresenter();
        return presenter;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // The success message is shown before finishActivity closes the host activity.
        showMessage(R.string.reset_success);
        finishActivity();
    }

    @Override
    public void onError(HttpResponse response) {
        // A non-empty status string from the response becomes the alert text; a null response or
        // an empty status falls back to the generic error string.
        if (response != null && !TextUtils.isEmpty(response.getStatus())) {
            showAlert(response.getStatus());
        } else {
            showAlert(R.string.error);
        }
    }

    @BindView(R.id.new_password)
    EditText mEdtPassword;

    @BindView(R.id.password_again)
    EditText mEdtAgain;

    /**
     * Both fields must be non-empty and hold exactly the same text before anything is sent. For
     * example, "abc" and "abd" give the password_not_same alert. "abc" and "abc" send "abc", taken
     * from the new_password field, to presenter.changePassword.
     */
    @OnClick(R.id.ok)
    void onOkClick() {
        String oldPsw = mEdtPassword.getText().toString();
        String newPsw = mEdtAgain.getText().toString();
        if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)) {
            showAlert(R.string.input_new_password);
        } else {
            if (!TextUtils.equals(oldPsw, newPsw)) {
                showAlert(R.string.password_not_same);
            } else {
                presenter.changePassword(oldPsw);
            }
        }
    }
}
