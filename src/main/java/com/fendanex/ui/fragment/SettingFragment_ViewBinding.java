/*
 * Binds views of the settings layout onto a SettingFragment and routes their clicks to its handler
 * methods, then undoes both on unbind. The constructor finds each view by id inside source, stores
 * it in a fragment field where there is one, and gives each clickable view a listener that calls
 * the matching fragment method. The ten clickable views are also kept here, because unbind must
 * remove their listeners later, including five that have no fragment field. A second unbind call
 * throws.
 */
package com.fendanex.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects that the
   * bindings were already cleared.
   */
  private SettingFragment target;

  /**
   * Views that got a click listener, kept only so unbind can remove those listeners.
   */
  private View loginView;
  private View logoutView;
  private View forgetPasswordView;
  private View modifyPasswordView;
  private View upgradeView;
  private View qrView;
  private View shareView;
  private View visitView;
  private View feedbackView;
  private View moreSettingView;

  /**
   * Must run on the main thread; each lookup throws if source lacks the id, and the quoted text
   * names the field or method in that error, so a view missing from the layout fails here instead
   * of later as a null.
   */
  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the fragment field, remembered, then
    // given its listener.
    View view;
    // mVersionBackground and mQrCodeLayout are bound as plain View; the other lookups check the
    // named class, and a mismatch throws.
    target.mVersionBackground = Utils.findRequiredView(source, R.id.setting_version_bg, "field 'mVersionBackground'");
    target.mTvUserVersion = Utils.findRequiredViewAsType(source, R.id.setting_version_status, "field 'mTvUserVersion'", TextView.class);
    target.mTvExpire = Utils.findRequiredViewAsType(source, R.id.setting_expire, "field 'mTvExpire'", TextView.class);
    target.mTvUsed = Utils.findRequiredViewAsType(source, R.id.setting_used, "field 'mTvUsed'", TextView.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.setting_email, "field 'mEdtEmail'", EditText.class);
    target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.setting_password, "field 'mEdtPassword'", EditText.class);
    target.mCbRegister = Utils.findRequiredViewAsType(source, R.id.setting_register, "field 'mCbRegister'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.setting_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.setting_login, "field 'mBtnLogin'", Button.class);
    loginView = view;
    // The debouncing listener drops a tap that arrives before the re-enable posted by the previous
    // tap has run, so a fast double tap reaches onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The listener captures the final target parameter, so the view keeps a path to the
        // fragment until unbind removes the listener.
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_logout, "field 'mBtnLogout' and method 'onLogoutClick'");
    target.mBtnLogout = Utils.castView(view, R.id.setting_logout, "field 'mBtnLogout'", Button.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLogoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_forget_password, "field 'mTvForgetPassword' and method 'onForgetPasswordClick'");
    target.mTvForgetPassword = Utils.castView(view, R.id.setting_forget_password, "field 'mTvForgetPassword'", TextView.class);
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onForgetPasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_modify_password, "field 'mTvModifyPassword' and method 'onModifyPasswordClick'");
    target.mTvModifyPassword = Utils.castView(view, R.id.setting_modify_password, "field 'mTvModifyPassword'", TextView.class);
    modifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onModifyPasswordClick();
      }
    });
    target.mQrCodeLayout = Utils.findRequiredView(source, R.id.setting_qr_layout, "field 'mQrCodeLayout'");
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.setting_version, "field 'mTvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_upgrade, "field 'mTvUpgrade' and method 'onUpgradeClick'");
    target.mTvUpgrade = Utils.castView(view, R.id.setting_upgrade, "field 'mTvUpgrade'", TextView.class);
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpgradeClick();
      }
    });
    // From here on, views are bound only for their click handlers; the fragment gets no field for
    // them.
    view = Utils.findRequiredView(source, R.id.setting_qr, "method 'onQrCodeClick'");
    qrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQrCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_share, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_visit, "method 'onVisitClick'");
    visitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVisitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_feedback, "method 'onFeedbackClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_conf, "method 'onMoreSettingClick'");
    moreSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoreSettingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work, so a repeated call is caught by the null check above.
    this.target = null;

    target.mVersionBackground = null;
    target.mTvUserVersion = null;
    target.mTvExpire = null;
    target.mTvUsed = null;
    target.mEdtEmail = null;
    target.mEdtPassword = null;
    target.mCbRegister = null;
    target.mBtnLogin = null;
    target.mBtnLogout = null;
    target.mTvForgetPassword = null;
    target.mTvModifyPassword = null;
    target.mQrCodeLayout = null;
    target.mTvVersion = null;
    target.mTvUpgrade = null;

    // Removing each listener breaks the link from the view back to the fragment; all ten are
    // cleared, including those without a fragment field.
    loginView.setOnClickListener(null);
    loginView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    qrView.setOnClickListener(null);
    qrView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    visitView.setOnClickListener(null);
    visitView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    moreSettingView.setOnClickListener(null);
    moreSettingView = null;
  }
}
