/*
 * Binds the payment screen's QR image and start-pay button to fields on the fragment. Debounced
 * clicks on the start-pay button go to onStartPayClick, and clicks on the save view go to
 * onSaveClick. Both clickable views are kept in this object so unbind can detach their listeners
 * after clearing the fragment fields. A repeat unbind throws IllegalStateException.
 */
package com.fendanex.ui.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PayFragment_ViewBinding implements Unbinder {
  private PayFragment target;

  private View startPayView;
  private View qrSaveView;

  @UiThread
  public PayFragment_ViewBinding(final PayFragment target, View source) {
    this.target = target;

    View view;
    target.mImage = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'mImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.start_pay, "field 'mBtnStartPay' and method 'onStartPayClick'");
    target.mBtnStartPay = Utils.castView(view, R.id.start_pay, "field 'mBtnStartPay'", Button.class);
    startPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartPayClick();
      }
    });
    // The save view is looked up only for its click handler and never assigned to a fragment
    // field, so qrSaveView is the sole reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.qr_save, "method 'onSaveClick'");
    qrSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayFragment target = this.target;
    // Clearing target first makes this the one-time guard: the second call sees null and fails
    // instead of touching already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mBtnStartPay = null;

    startPayView.setOnClickListener(null);
    startPayView = null;
    qrSaveView.setOnClickListener(null);
    qrSaveView = null;

  }
}
