/*
 * Finds the settings screen's auto-download checkbox, language text view and night-mode checkbox
 * under the given root view and assigns them to the fragment's fields. It also routes debounced
 * clicks on the language view to onLanguageClick. The constructor does all lookups and wiring at
 * once. unbind reverses them, and a second unbind throws because target is already null.
 */
package com.fendanex.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

public class MoreSettingFragment_ViewBinding implements Unbinder {
  private MoreSettingFragment target;

  private View languageSwitchView;

  @UiThread
  public MoreSettingFragment_ViewBinding(final MoreSettingFragment target, View source) {
    this.target = target;

    View view;
    target.mCbAutoDownload = Utils.findRequiredViewAsType(source, R.id.auto_download_cb, "field 'mCbAutoDownload'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.language_switch, "field 'mTvLanguage' and method 'onLanguageClick'");
    target.mTvLanguage = Utils.castView(view, R.id.language_switch, "field 'mTvLanguage'", TextView.class);
    // The view is kept here as well as in the fragment field because unbind nulls that field
    // before detaching the listener.
    languageSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLanguageClick();
      }
    });
    target.mCbNightMode = Utils.findRequiredViewAsType(source, R.id.night_mode, "field 'mCbNightMode'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCbAutoDownload = null;
    target.mTvLanguage = null;
    target.mCbNightMode = null;

    // Removing the listener drops the anonymous class's reference to the fragment, so the view can
    // no longer call into it after unbinding.
    languageSwitchView.setOnClickListener(null);
    languageSwitchView = null;

  }
}
