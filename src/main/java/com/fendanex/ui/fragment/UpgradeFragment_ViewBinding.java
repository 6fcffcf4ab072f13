/*
 * Binds the RecyclerView with id list onto UpgradeFragment.mRecyclerView and clears it on unbind.
 */
package com.fendanex.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanex.R;

public class UpgradeFragment_ViewBinding implements Unbinder {
  private UpgradeFragment target;

  @UiThread
  public UpgradeFragment_ViewBinding(UpgradeFragment target, View source) {
    this.target = target;

    // Throws if source has no view with that id or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeFragment target = this.target;
    // A second unbind call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
