/*
 * Finds the radio buttons and the upgrade layout of an enlarge-settings screen inside a source
 * view and writes them into the activity's fields. It also gives three clickable views debouncing
 * click listeners that call the activity's handlers. The constructor must run on the UI thread.
 * unbind reverses both steps and may be called only once.
 */
package com.fendanex.ui.activity;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class EnlargeConfigActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks the bindings as cleared, and unbind checks for it.
   */
  private EnlargeConfigActivity target;

  /**
   * These three views are kept here only so unbind can detach their listeners; only the upgrade
   * view is also stored on the activity.
   */
  private View upgradeView;

  private View confirmView;

  private View enlargeAllView;

  @UiThread
  public EnlargeConfigActivity_ViewBinding(final EnlargeConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text names the field in that error.
    target.mCarton = Utils.findRequiredViewAsType(source, R.id.config_type_carton, "field 'mCarton'", RadioButton.class);
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.config_type_photo, "field 'mPhoto'", RadioButton.class);
    target.mX2 = Utils.findRequiredViewAsType(source, R.id.config_x2, "field 'mX2'", RadioButton.class);
    target.mX4 = Utils.findRequiredViewAsType(source, R.id.config_x4, "field 'mX4'", RadioButton.class);
    target.mX8 = Utils.findRequiredViewAsType(source, R.id.config_x8, "field 'mX8'", RadioButton.class);
    target.mX16 = Utils.findRequiredViewAsType(source, R.id.config_x16, "field 'mX16'", RadioButton.class);
    target.mNoiseNone = Utils.findRequiredViewAsType(source, R.id.config_noise_none, "field 'mNoiseNone'", RadioButton.class);
    target.mNoiseLow = Utils.findRequiredViewAsType(source, R.id.config_noise_low, "field 'mNoiseLow'", RadioButton.class);
    target.mNoiseMedium = Utils.findRequiredViewAsType(source, R.id.config_noise_medium, "field 'mNoiseMedium'", RadioButton.class);
    target.mNoiseHigh = Utils.findRequiredViewAsType(source, R.id.config_noise_high, "field 'mNoiseHigh'", RadioButton.class);
    target.mNoiseHighest = Utils.findRequiredViewAsType(source, R.id.config_noise_highest, "field 'mNoiseHighest'", RadioButton.class);
    // The upgrade view both fills a field and gets a click handler, so the lookup description
    // names both uses.
    view = Utils.findRequiredView(source, R.id.config_upgrade, "field 'mUpgradeLayout' and method 'onUpgradeClick'");
    target.mUpgradeLayout = view;
    upgradeView = view;
    // The debouncing listener drops rapid repeated clicks before forwarding one to doClick, so a
    // quick double tap calls onUpgradeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeClick();
      }
    });
    // Confirm has no field on the activity; this binding holds its only reference.
    view = Utils.findRequiredView(source, R.id.config_confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    // The enlarge-all button routes to onConfirmAllClick, not to a handler of its own name.
    view = Utils.findRequiredView(source, R.id.config_enlarge_all, "method 'onConfirmAllClick'");
    enlargeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmAllClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnlargeConfigActivity target = this.target;
    // A second unbind call fails here instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCarton = null;
    target.mPhoto = null;
    target.mX2 = null;
    target.mX4 = null;
    target.mX8 = null;
    target.mX16 = null;
    target.mNoiseNone = null;
    target.mNoiseLow = null;
    target.mNoiseMedium = null;
    target.mNoiseHigh = null;
    target.mNoiseHighest = null;
    target.mUpgradeLayout = null;

    // The anonymous listeners capture the final target, so removing them stops the views from
    // holding the activity after unbind.
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    enlargeAllView.setOnClickListener(null);
    enlargeAllView = null;
  }
}
