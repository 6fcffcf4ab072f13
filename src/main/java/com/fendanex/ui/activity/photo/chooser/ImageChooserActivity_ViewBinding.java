/*
 * Binds the image chooser screen's views to its activity: the image grid, the group list, a done
 * label, a group panel, a group-name label and a shadow view. Three of them get debouncing click
 * listeners that forward to the activity's handlers. unbind clears all six fields and detaches
 * those listeners, and it throws if called twice.
 */
package com.fendanex.ui.activity.photo.chooser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class ImageChooserActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it to detect a repeated call.
   */
  private ImageChooserActivity target;

  /**
   * The clickable views are kept so their listeners can be removed in unbind, independent of the
   * activity's fields.
   */
  private View doneView;

  private View groupLayoutView;

  private View groupNameView;

  @UiThread
  public ImageChooserActivity_ViewBinding(final ImageChooserActivity target, View source) {
    this.target = target;

    View view;
    target.mImagesGv = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mImagesGv'", GridView.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'mGroupListView'", ListView.class);
    // The view is first found as a plain View to attach the click listener, then cast to TextView
    // for the field; castView throws if it is another type.
    view = Utils.findRequiredView(source, R.id.done, "field 'mTvDone' and method 'onDoneClick'");
    target.mTvDone = Utils.castView(view, R.id.done, "field 'mTvDone'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    // The group layout is cast to FrameLayout, and clicks on it go to onGroupLayoutClick.
    view = Utils.findRequiredView(source, R.id.group_layout, "field 'mGroupLayout' and method 'onGroupLayoutClick'");
    target.mGroupLayout = Utils.castView(view, R.id.group_layout, "field 'mGroupLayout'", FrameLayout.class);
    groupLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupLayoutClick();
      }
    });
    // The group-name label has its own handler, separate from the layout's.
    view = Utils.findRequiredView(source, R.id.group_name, "field 'mTvGroupName' and method 'onGroupNameClick'");
    target.mTvGroupName = Utils.castView(view, R.id.group_name, "field 'mTvGroupName'", TextView.class);
    groupNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupNameClick();
      }
    });
    // The shadow is bound as a plain View with no click handler, so unbind has no listener to
    // remove for it.
    target.mGroupShadow = Utils.findRequiredView(source, R.id.group_shadow, "field 'mGroupShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageChooserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImagesGv = null;
    target.mGroupListView = null;
    target.mTvDone = null;
    target.mGroupLayout = null;
    target.mTvGroupName = null;
    target.mGroupShadow = null;

    // Detaching the listeners drops their captured reference to the activity.
    doneView.setOnClickListener(null);
    doneView = null;
    groupLayoutView.setOnClickListener(null);
    groupLayoutView = null;
    groupNameView.setOnClickListener(null);
    groupNameView = null;
  }
}
