/*
 * Wires an ImageListAdapter.ViewHolder to its row views: the constructor finds the image, checkbox
 * and overlay views by id in the inflated row, stores them on the holder, and sends debounced
 * checkbox clicks to the holder's onCheckClick. unbind clears all of this and can run only once
 * per binding.
 */
package com.fendanex.ui.activity.photo.chooser;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImageListAdapter.ViewHolder target;

  /**
   * Kept apart from the holder so unbind can still remove the click listener after the holder's
   * fields are nulled.
   */
  private View checkBoxView;

  @UiThread
  public ImageListAdapter$ViewHolder_ViewBinding(final ImageListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.list_item_iv, "field 'image'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.list_checkbox, "field 'checkBox' and method 'onCheckClick'");
    target.checkBox = view;
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick(p0);
      }
    });
    target.overlay = Utils.findRequiredView(source, R.id.list_overlay, "field 'overlay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.checkBox = null;
    target.overlay = null;

    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
  }
}
