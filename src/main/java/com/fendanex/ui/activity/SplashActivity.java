/*
 * Shows a splash layout and, unless the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT,
 * posts message 1 to a handler with a 1200 ms delay. The handler holds this activity only through
 * a weak reference. onDestroy removes any pending messages, so nothing fires after the activity is
 * destroyed.
 */
package com.fendanex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendanex.R;

import app.ui.BaseActivity;
import app.ui.BasePresenter;
import app.ui.WeakOwnerHandler;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
	public static final int DEFAULT_VALUE = 0;
	public final WeakOwnerHandler delayHandler;

	public SplashActivity() {
		WeakOwnerHandler handler = new WeakOwnerHandler(1);
		// Held weakly so a pending delayed message does not keep the activity reachable.
		handler.owner = new WeakReference<>(this);
		this.delayHandler = handler;
	}

	@Override
	public final BasePresenter createPresenter() {
		return null;
	}

	@Override
	public final View createContentView(android.view.LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public final ViewGroup createRootView(android.view.LayoutInflater inflater) {
		return (ViewGroup) inflater.inflate(R.layout.activity_splash, null, false);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is brought to the front rather than freshly launched, it finishes at
		// once and schedules nothing.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		this.delayHandler.sendEmptyMessageDelayed(1, 1200L);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.delayHandler.removeCallbacksAndMessages(null);
	}

}
