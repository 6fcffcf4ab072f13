/*
 * Connects EnlargeHistoryViewHolder's fields to the views of a history row, and routes taps and
 * check changes to its handler methods. The constructor finds each view by id in the row and
 * stores it in the holder. It also keeps a private reference to every view that received a
 * listener, so unbind can clear both in one pass. Construction is marked for the UI thread, and
 * unbind may run only once per instance.
 */
package com.fendanex.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class EnlargeHistoryViewHolder_ViewBinding implements Unbinder {
  private EnlargeHistoryViewHolder target;

  private View downloadView;
  private View retryView;
  private View checkBoxView;
  private View deleteView;

  @UiThread
  public EnlargeHistoryViewHolder_ViewBinding(final EnlargeHistoryViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.sdv = Utils.findRequiredViewAsType(source, R.id.history_image, "field 'sdv'", SimpleDraweeView.class);
    target.tvParam = Utils.findRequiredViewAsType(source, R.id.history_config, "field 'tvParam'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.history_status, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.history_download, "field 'vDownload' and method 'onDownloadClick'");
    target.vDownload = view;
    downloadView = view;
    // ButterKnife's debouncing listener ignores clicks posted while an earlier such click is still
    // pending, so a fast double tap calls onDownloadClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_retry, "field 'vRetry' and method 'onRetryClick'");
    target.vRetry = view;
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_check, "field 'checkBox' and method 'onItemCheckChange'");
    target.checkBox = Utils.castView(view, R.id.history_check, "field 'checkBox'", CheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onItemCheckChange();
      }
    });
    // history_cb is a different view from the history_check CheckBox bound above.
    target.vCheckBox = Utils.findRequiredView(source, R.id.history_cb, "field 'vCheckBox'");
    target.vButtons = Utils.findRequiredView(source, R.id.history_buttons, "field 'vButtons'");
    view = Utils.findRequiredView(source, R.id.history_delete, "method 'onDeleteClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnlargeHistoryViewHolder target = this.target;
    // A second unbind on the same instance fails here, because the first call already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sdv = null;
    target.tvParam = null;
    target.tvStatus = null;
    target.vDownload = null;
    target.vRetry = null;
    target.checkBox = null;
    target.vCheckBox = null;
    target.vButtons = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the holder.
    downloadView.setOnClickListener(null);
    downloadView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
