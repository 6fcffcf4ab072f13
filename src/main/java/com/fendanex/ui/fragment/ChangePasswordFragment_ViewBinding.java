package com.fendanex.ui.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

/**
 * Binds ChangePasswordFragment to its inflated layout. The constructor looks up the two EditText
 * fields and the OK button in the source view, stores them into the fragment, and routes OK clicks
 * to onOkClick. unbind reverses this so the fragment no longer holds views after they are
 * released.
 */
public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  /**
   * Kept only so that unbind can remove the click listener from the OK button.
   */
  private View okView;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
    // layout change fails here rather than later.
    target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mEdtPassword'", EditText.class);
    target.mEdtAgain = Utils.findRequiredViewAsType(source, R.id.password_again, "field 'mEdtAgain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
    okView = view;
    // A debouncing listener filters out rapid repeated taps before they reach onOkClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // Clearing twice is an error: the first unbind nulls target, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtPassword = null;
    target.mEdtAgain = null;

    // The listener is removed because it captures the fragment, so the button would otherwise keep
    // it reachable.
    okView.setOnClickListener(null);
    okView = null;
  }
}
