/*
 * Connects three header views to HeaderHistoryViewHolder, each forwarding its tap to
 * onBatchDownload, onBatchDownloadOkClick or onBatchDownloadCancelClick. Every view is stored in a
 * holder field and also privately, so unbind can null the fields and detach the listeners.
 */
package com.fendanex.ui.viewholder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class HeaderHistoryViewHolder_ViewBinding implements Unbinder {
  private HeaderHistoryViewHolder target;

  private View downloadView;
  private View okView;
  private View cancelView;

  @UiThread
  public HeaderHistoryViewHolder_ViewBinding(final HeaderHistoryViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing id throws at construction, and the message names the quoted field and method.
    view = Utils.findRequiredView(source, R.id.history_batch_download, "field 'btnDownload' and method 'onBatchDownload'");
    target.btnDownload = view;
    downloadView = view;
    // Debounced, so a burst of quick taps reaches onBatchDownload once while a click is pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatchDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_batch_download_sure, "field 'btnOk' and method 'onBatchDownloadOkClick'");
    target.btnOk = view;
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatchDownloadOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_batch_download_cancel, "field 'btnCancel' and method 'onBatchDownloadCancelClick'");
    target.btnCancel = view;
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatchDownloadCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderHistoryViewHolder target = this.target;
    // Throws on a second call, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDownload = null;
    target.btnOk = null;
    target.btnCancel = null;

    // The private view references stay set until their listeners are removed, so nulling the
    // holder fields first does not lose them.
    downloadView.setOnClickListener(null);
    downloadView = null;
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
