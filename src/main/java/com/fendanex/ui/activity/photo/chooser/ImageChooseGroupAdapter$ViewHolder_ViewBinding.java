/*
 * Fills a group-list row holder's four view fields from its row view: a cover image, the name and
 * count text views, and a check-mark image. unbind nulls those fields and forgets the holder, so a
 * second call throws. No click listeners are set here; the holder attaches its own click listener
 * to the whole row.
 */
package com.fendanex.ui.activity.photo.chooser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageChooseGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that is how a repeated unbind is detected.
   */
  private ImageChooseGroupAdapter.ViewHolder holder;

  @UiThread
  public ImageChooseGroupAdapter$ViewHolder_ViewBinding(ImageChooseGroupAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // The image must be a SimpleDraweeView, since the holder loads the cover through the image
    // loader into it.
    holder.sdvImage = Utils.findRequiredViewAsType(source, R.id.group_image, "field 'sdvImage'", SimpleDraweeView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'tvName'", TextView.class);
    holder.tvCount = Utils.findRequiredViewAsType(source, R.id.group_count, "field 'tvCount'", TextView.class);
    holder.check = Utils.findRequiredViewAsType(source, R.id.group_check, "field 'check'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageChooseGroupAdapter.ViewHolder holder = this.holder;
    // Fails fast when this binding was already unbound.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.sdvImage = null;
    holder.tvName = null;
    holder.tvCount = null;
    holder.check = null;
  }
}
