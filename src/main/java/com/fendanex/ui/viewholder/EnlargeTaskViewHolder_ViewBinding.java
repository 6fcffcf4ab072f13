/*
 * Connects EnlargeTaskViewHolder's fields to the views of a task row, and routes taps on its
 * download, enlarge, delete and retry views to the matching holder methods. Each clickable view is
 * found once, cast to TextView for the holder field, and kept privately so unbind can detach its
 * listener. All four click paths follow the same shape. A new action therefore needs a field, a
 * listener and a matching clear in unbind.
 */
package com.fendanex.ui.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class EnlargeTaskViewHolder_ViewBinding implements Unbinder {
  private EnlargeTaskViewHolder target;

  private View downloadView;
  private View enlargeView;
  private View deleteView;
  private View retryView;

  @UiThread
  public EnlargeTaskViewHolder_ViewBinding(final EnlargeTaskViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the quoted field when the row layout lacks
    // that id.
    target.sdv = Utils.findRequiredViewAsType(source, R.id.task_image, "field 'sdv'", SimpleDraweeView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.task_desc, "field 'tvDesc'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.task_progress, "field 'progressBar'", ProgressBar.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.task_status, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.task_download, "field 'tvDownload' and method 'onTaskDownloadClick'");
    // castView reuses the view found just above, and fails if task_download is not a TextView.
    target.tvDownload = Utils.castView(view, R.id.task_download, "field 'tvDownload'", TextView.class);
    downloadView = view;
    // Debouncing drops a second tap posted before the first has run, so a quick double tap calls
    // onTaskDownloadClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTaskDownloadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_enlarge, "field 'tvEnlarge' and method 'onTaskEnlargeClick'");
    target.tvEnlarge = Utils.castView(view, R.id.task_enlarge, "field 'tvEnlarge'", TextView.class);
    enlargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTaskEnlargeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_delete, "field 'tvDelete' and method 'onTaskDeleteClick'");
    target.tvDelete = Utils.castView(view, R.id.task_delete, "field 'tvDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTaskDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_retry, "field 'tvRetry' and method 'onTaskRetryClick'");
    target.tvRetry = Utils.castView(view, R.id.task_retry, "field 'tvRetry'", TextView.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTaskRetryClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnlargeTaskViewHolder target = this.target;
    // Guards against a double unbind: target is nulled right after this check, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder fields drops its references to the row views, so any later read of them
    // gives null.
    target.sdv = null;
    target.tvDesc = null;
    target.progressBar = null;
    target.tvStatus = null;
    target.tvDownload = null;
    target.tvEnlarge = null;
    target.tvDelete = null;
    target.tvRetry = null;

    // Detaching each listener breaks the link from view to holder that the anonymous listeners
    // created in the constructor.
    downloadView.setOnClickListener(null);
    downloadView = null;
    enlargeView.setOnClickListener(null);
    enlargeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
