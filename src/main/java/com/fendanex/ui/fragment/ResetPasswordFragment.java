/*
 * Drives a password-reset screen. It inflates the layout, prefills the email box from stored
 * prefs, checks the address on OK and passes it to the presenter. The presenter reports back
 * through showResetSuccess, which shows a dialog whose click closes the activity, or through
 * showResetError, which shows an alert. resetPasswordPresenter is set only inside createPresenter,
 * so onOkClick relies on that having run first.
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
import com.fendanex.model.response.HttpResponse;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.presenter.ResetPasswordPresenter;
import com.fendanex.mvp.view.ResetPasswordView;
import com.fendanex.ui.base.BaseFragment;
import com.fendanex.util.DialogUtils;
import com.fendanex.util.InputValidator;
import com.fendanex.util.KeyboardUtils;
import com.fendanex.util.UpdatePrefs;

public class ResetPasswordFragment extends BaseFragment implements ResetPasswordView {

  @BindView(R.id.email)
  EditText mEmail;

  private ResetPasswordPresenter resetPasswordPresenter;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment's container adds the returned view itself.
    return inflater.inflate(R.layout.fragment_reset_password, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    String name = UpdatePrefs.getInstance().getUserEmail();
    // Nothing is prefilled when no email is stored. Otherwise the cursor moves to the end so
    // typing continues after the saved text.
    if (!TextUtils.isEmpty(name)) {
      mEmail.setText(name);
      KeyboardUtils.moveCursorToEnd(mEmail);
    }
  }

  @Override
  protected BasePresenter createPresenter() {
    resetPasswordPresenter = new ResetPasswordPresenter();
    return resetPasswordPresenter;
  }

  @OnClick(R.id.ok)
  void onOkClick() {
    String email = mEmail.getText().toString();
    // An invalid address stops here with a hint, so no request reaches the presenter.
    if (!InputValidator.isValidEmail(email)) {
      showAlert(R.string.username_like);
      return;
    }

    resetPasswordPresenter.resetPassword(email);
  }

  @Override
  public void showResetSuccess(HttpResponse resp) {
    DialogUtils.showDialog(activity, null, getString(R.string.check_email), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ResetPasswordFragment.this.finishActivity();
      }
    }, false);
  }

  @Override
  public void showResetError(HttpResponse resp) {
    // The server's status text is preferred. A null response or an empty status falls back to the
    // generic error string.
    if (resp != null && !TextUtils.isEmpty(resp.getStatus())) {
      showAlert(resp.getStatus());
    } else {
      showAlert(R.string.error);
    }
  }

}
