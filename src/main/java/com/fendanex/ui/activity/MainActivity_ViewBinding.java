/*
 * Looks up the main screen's swipeable pager and tab radio group in a source view and stores them
 * on the activity. unbind clears both fields and throws if the bindings were already cleared.
 */
package com.fendanex.ui.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanex.R;
import com.fendanex.ui.widget.SwipeViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the requested class.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewPager, "field 'mViewPager'", SwipeViewPager.class);
    target.mTabGroup = Utils.findRequiredViewAsType(source, R.id.main_tab_group, "field 'mTabGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields, so any later unbind call sees the cleared state.
    this.target = null;

    target.mViewPager = null;
    target.mTabGroup = null;
  }
}
