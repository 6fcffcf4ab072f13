/*
 * Looks up the title, content, small content, divider and the confirm and cancel text views of a
 * NormalAlertDialog and assigns them to its fields. It also wires the confirm and cancel views to
 * onConfirmClick and onCancelClick. Those two views are kept here so unbind can detach their
 * listeners after nulling the dialog's fields; unbind works once, then throws
 * IllegalStateException.
 */
package com.fendanex.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class NormalAlertDialog_ViewBinding implements Unbinder {
  private NormalAlertDialog target;

  private View confirmView;

  private View cancelView;

  @UiThread
  public NormalAlertDialog_ViewBinding(final NormalAlertDialog target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.dlg_title_tv, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.dlg_content_tv, "field 'mTvContent'", TextView.class);
    View view;
    // The view is fetched once and reused for both the field cast and the click listener, so the
    // field and the listener refer to the same widget.
    view = Utils.findRequiredView(source, R.id.dlg_md_confirm_tv, "field 'mTvConfirm' and method 'onConfirmClick'");
    target.mTvConfirm = Utils.castView(view, R.id.dlg_md_confirm_tv, "field 'mTvConfirm'", TextView.class);
    confirmView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run onConfirmClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dlg_md_cancel_tv, "field 'mTvCancel' and method 'onCancelClick'");
    target.mTvCancel = Utils.castView(view, R.id.dlg_md_cancel_tv, "field 'mTvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    target.mTvSmallContent = Utils.findRequiredViewAsType(source, R.id.dlg_content_small, "field 'mTvSmallContent'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvConfirm = null;
    target.mTvCancel = null;
    target.mTvSmallContent = null;
    target.mDivider = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
