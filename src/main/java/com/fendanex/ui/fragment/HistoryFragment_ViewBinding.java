package com.fendanex.ui.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanex.R;

/**
 * Binds HistoryFragment to its inflated layout. The constructor finds the RecyclerView and the
 * login button, stores them into the fragment, and sends taps on the login button to onLoginClick.
 * unbind reverses this so the fragment does not hold views after they are released.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  /**
   * Kept only so that unbind can detach the login button's click listener.
   */
  private View loginView;

  @UiThread
  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the mBtnLogin field and the click handler. castView then checks that
    // the view really is a Button.
    view = Utils.findRequiredView(source, R.id.history_login, "field 'mBtnLogin' and method 'onLoginClick'");
    target.mBtnLogin = Utils.castView(view, R.id.history_login, "field 'mBtnLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnLogin = null;

    // The listener captures the fragment, so it is removed to keep the button from holding it.
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
