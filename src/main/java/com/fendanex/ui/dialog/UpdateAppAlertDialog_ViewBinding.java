/*
 * Attaches debounced click listeners that route the cancel, confirm and not_notify views of an
 * UpdateAppAlertDialog to its three handlers, failing at construction if any of these views is
 * missing. The views are held only so unbind can remove the listeners again.
 */
package com.fendanex.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class UpdateAppAlertDialog_ViewBinding implements Unbinder {
  private UpdateAppAlertDialog target;

  private View cancelView;

  private View confirmView;

  private View notNotifyView;

  @UiThread
  public UpdateAppAlertDialog_ViewBinding(final UpdateAppAlertDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.not_notify, "method 'onNotNotifyClick'");
    notNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNotifyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first marks the binding as used, so any later unbind call throws here instead
    // of touching the already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners means taps after unbind no longer reach the dialog's handlers.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    notNotifyView.setOnClickListener(null);
    notNotifyView = null;
  }
}
