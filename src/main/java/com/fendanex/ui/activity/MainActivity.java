/*
 * Hosts three tab pages in a pager that cannot be swiped and that a radio group drives, and keeps
 * the toolbar, an offline banner and the download service in step with them. onCreate reuses
 * fragments that the fragment manager already holds under their class names or creates new ones,
 * then picks the start tab from saved state or the launch intent. It also registers an action
 * receiver and a network callback. Tab changes flow from selectTab through the radio group into
 * onCheckedChanged, which moves the pager and rebuilds the toolbar with updateToolbarForTab. A
 * permission result that grants everything requested invokes the methods annotated with
 * PermissionCallback for that request code.
 */
package com.fendanex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.ui.widget.SwipeViewPager;
import com.google.android.material.appbar.MaterialToolbar;

import api.PermissionHelper;

import app.adapter.TabPagerAdapter;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.NoOpClickListener;
import core.PermissionCallback;
import app.enlarge.EnlargePresenter;
import app.ui2.HistoryFragment;
import app.ui2.HomeFragment;
import app.ui2.SettingFragment;
import app.listeners.ActionClickListener;
import app.listeners.AppBroadcastReceiver;
import app.listeners.MainMenuItemClickListener;
import app.listeners.MainNetworkCallback;
import app.ui.BaseActivity;
import app.ui.BaseFragment;
import app.ui.BasePresenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Fallback tab index, used when neither the intent nor the saved state gives a value, or when
	 * the value is outside 0..2.
	 */
	public static final int DEFAULT_TAB_INDEX = 0;
	public SwipeViewPager viewPager;
	public RadioGroup tabGroup;
	public TextView offlineBanner;
	public MaterialToolbar mainToolbar;
	public TextView toolbarCancelView;
	public BaseFragment homeFragment;
	public BaseFragment historyFragment;
	public BaseFragment settingFragment;
	/**
	 * Radio id of the shown tab. onCheckedChanged compares against it to ignore repeated checks,
	 * and restoreSelectedTab maps it back to an index.
	 */
	public int selectedTabId = R.id.main_home;
	/**
	 * Milliseconds of the last back press that showed the exit toast. It starts at zero, so the
	 * first press always shows the toast.
	 */
	public long lastBackPressTime;
	public ConnectivityManager connectivityManager;
	public MainNetworkCallback networkCallback;

	/**
	 * Registered for the app's action broadcasts in onCreate and unregistered in onDestroy.
	 */
	public final AppBroadcastReceiver actionReceiver = new AppBroadcastReceiver(2, this);
	@Override
	public final BasePresenter createPresenter() {
		return new EnlargePresenter();
	}

	@Override
	public final View createContentView(android.view.LayoutInflater inflater, ViewGroup container) {
		// Returns no content view; only createRootView supplies a layout here.
		return null;
	}

	@Override
	public final ViewGroup createRootView(android.view.LayoutInflater inflater) {
		return (ViewGroup) inflater.inflate(R.layout.activity_main, null, false);
	}

	@Override
	public final void onViewReady() {
		this.viewPager = findViewById(R.id.main_viewPager);
		this.tabGroup = findViewById(R.id.main_tab_group);
		this.offlineBanner = findViewById(R.id.offline_banner);
		this.mainToolbar = findViewById(R.id.main_toolbar);
		this.toolbarCancelView = findViewById(R.id.main_toolbar_cancel);
		this.toolbarCancelView.setOnClickListener(new ActionClickListener(0, this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermissions();
		// tabGroup is read right after super.onCreate, so the views bound in onViewReady must
		// already be set by then.
		this.tabGroup.setOnCheckedChangeListener(this);

		FragmentManager fm = getSupportFragmentManager();
		// Looks up fragments already held by the fragment manager under their class names; any
		// that are missing are created fresh below.
		this.homeFragment = (BaseFragment) fm.findFragmentByTag(HomeFragment.class.getName());
		this.historyFragment = (BaseFragment) fm.findFragmentByTag(HistoryFragment.class.getName());
		this.settingFragment = (BaseFragment) fm.findFragmentByTag(SettingFragment.class.getName());
		if (this.homeFragment == null) {
			this.homeFragment = new HomeFragment();
		}

		if (this.historyFragment == null) {
			this.historyFragment = new HistoryFragment();
		}

		if (this.settingFragment == null) {
			this.settingFragment = new SettingFragment();
		}

		ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(this.homeFragment);
		fragmentList.add(this.historyFragment);
		fragmentList.add(this.settingFragment);
		TabPagerAdapter adapter = new TabPagerAdapter(fm);
		adapter.fragments = fragmentList;
		this.viewPager.setAdapter(adapter);
		// Swiping is off, so pages change only through the tab group.
		this.viewPager.setCanScroll(false);
		// The limit of 4 exceeds the three pages, so every page stays alive once it has been
		// created.
		this.viewPager.setOffscreenPageLimit(4);
		// Start tab: the intent extra is used first, and a saved "main_tab_position" overrides it.
		// For example, extra 1 with saved 2 gives tab 2, and a value such as 5 falls back to 0.
		int tabIndex = getIntent().getIntExtra("tab_position", DEFAULT_TAB_INDEX);
		if (savedInstanceState != null && savedInstanceState.containsKey("main_tab_position")) {
			tabIndex = savedInstanceState.getInt("main_tab_position", DEFAULT_TAB_INDEX);
		}

		if (tabIndex < 0 || tabIndex > 2) {
			tabIndex = DEFAULT_TAB_INDEX;
		}

		// selectedTabId is set before check(), so the onCheckedChanged that check() fires returns
		// early. The pager and toolbar are therefore set directly below.
		this.selectedTabId = (tabIndex == 0) ? R.id.main_home :
									((tabIndex == 1) ? R.id.main_history : R.id.main_setting);
		this.tabGroup.check(this.selectedTabId);
		this.viewPager.setCurrentItem(tabIndex, false);
		updateToolbarForTab(tabIndex);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fendanex.action.login");
		intentFilter.addAction("com.fendanex.action.logout");
		intentFilter.addAction("com.fendanex.action.task_update");
		intentFilter.addAction("com.fendanex.action.permission");
		intentFilter.addAction("com.fendanex.action.task_clear");
		intentFilter.addAction("com.fendanex.action.download_progress");
		intentFilter.addAction("com.fendanex.action.download_result");
		AppUtils.registerReceiver(this, this.actionReceiver, intentFilter);
		// If registration throws, the callback is dropped so onDestroy does not try to unregister
		// it.
		this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (this.connectivityManager != null) {
			this.networkCallback = new MainNetworkCallback(this);
			try {
				NetworkRequest request = new NetworkRequest.Builder().build();
				this.connectivityManager.registerNetworkCallback(request, this.networkCallback);
			} catch (RuntimeException e) {
				this.networkCallback = null;
			}

			// The banner starts from the active network info; having no active network counts as
			// offline.
			boolean connected = false;
			if (this.connectivityManager != null &&
				this.connectivityManager.getActiveNetworkInfo() != null) {
				connected = this.connectivityManager.getActiveNetworkInfo().isConnected();
			}

			setOfflineBannerVisible(!connected);
		}

		DownloadManager.getInstance().startService(this);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Stores the current pager page for onCreate to restore; 0 if the pager is not bound.
		int tabIndex = this.viewPager == null ? 0 : this.viewPager.getCurrentItem();
		outState.putInt("main_tab_position", tabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra selects tab 0; selectTab ignores indices outside 0..2.
		int tabIndex = intent.getIntExtra("tab_position", DEFAULT_TAB_INDEX);
		selectTab(tabIndex);
	}

	@Override
	public final void onDestroy() {
		// Unregisters only a callback whose registration succeeded; errors are ignored.
		if (this.connectivityManager != null && this.networkCallback != null) {
			try {
				this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
			} catch (RuntimeException ignored) {
			}
		}

		this.networkCallback = null;
		super.onDestroy();
		AppUtils.unregisterReceiver(this, this.actionReceiver);
		// Unbinds the download manager's service connection and clears its bound flag, messenger
		// and context, but only when a context is recorded.
		DownloadManager downloadManager = DownloadManager.getInstance();
		if (downloadManager.bound) {
			Context boundContext = downloadManager.context;
			if (boundContext != null) {
				boundContext.unbindService(downloadManager.serviceConnection);
				downloadManager.bound = false;
				downloadManager.serviceMessenger = null;
				downloadManager.context = null;
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs a double press to exit. With the toast shown at 10,000 ms, a press at 11,500
		// ms (1,500 ≤ 2000) finishes. A press at 12,500 ms instead (2,500 > 2000) shows the toast
		// again. The back key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
				try {
					AppUtils.showToast(this, getString(R.string.press_again_exit));
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each permission is paired with the grant result at the same index.
		ArrayList<String> granted = new ArrayList<String>();
		ArrayList<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; ++i) {
			String permission = permissions[i];
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
			}
		}

		if (!denied.isEmpty()) {
			// Request code 11 offers a follow-up dialog only while storage permission is still
			// missing.
			if (requestCode == 11) {
				if (!AppUtils.hasStoragePermission()) {
					String tip = getString(R.string.permission_tip);
					// The dialog is shown once any denied permission no longer asks for a rationale
					boolean showDialog = false;
					Iterator iterator = denied.iterator();
					while (iterator.hasNext()) {
						String permission = (String) iterator.next();
						if (!PermissionHelper.shouldShowRationale(this, permission)) {
							showDialog = true;
							break;
						}
					}

					if (showDialog) {
						AppUtils.showConfirmDialog(this, "", tip,
								getResources().getString(R.string.cancel),
								getResources().getString(R.string.ok),
								null, new app.ui2.ActionClickListener(this, this, 3), true);
					}
				}
			}
		}

		// Callbacks run only when at least one permission came back and none was denied.
		if (!granted.isEmpty() && denied.isEmpty()) {
			Class<?> implClass = getClass();
			// A class whose simple name ends in "_" and implements AndroidAnnotations' HasViews is
			// treated as a subclass wrapper, so methods are looked up on its superclass. Without
			// that library on the classpath, the current class is used.
			if (getClass().getSimpleName().endsWith("_")) {
				try {
					Class<?> aaViewHostClass = Class.forName("org.androidannotations.api.view.HasViews");
					if (aaViewHostClass.isInstance(this)) {
						implClass = implClass.getSuperclass();
					}
				} catch (ClassNotFoundException ignored) {
				}
			}

			// Invoke the no-argument methods annotated for this request code
			Method[] declaredMethods = implClass.getDeclaredMethods();
			// Only methods declared directly on implClass are scanned. A matching method with
			// parameters throws, while access and invocation failures are swallowed, so an
			// exception inside a callback goes unreported.
			int i = 0;
			for (int len = declaredMethods.length; i < len; ++i) {
				Method method = declaredMethods[i];
				if (method.isAnnotationPresent(PermissionCallback.class) &&
					method.getAnnotation(PermissionCallback.class).value() == requestCode) {
					if (method.getParameterTypes().length > 0) {
						throw new RuntimeException("Cannot execute non-void method " + method.getName());
					}

					try {
						if (!method.isAccessible()) {
							method.setAccessible(true);
						}

						method.invoke(this);
					} catch (IllegalAccessException ignored) {
					} catch (InvocationTargetException ignored) {
					}
				}
			}
		}
	}

	/**
	 * Runs only while storage permission is missing. Below SDK 29 it uses AppUtils.permissions;
	 * from 29 the list is empty. If any permission wants a rationale, an explaining dialog is
	 * shown whose OK handler (code 2) gets the list; otherwise the list is requested directly.
	 */
	public final void checkPermissions() {
		if (!AppUtils.hasStoragePermission()) {
			String tip = getString(R.string.permission_tip);
			String[] perms = Build.VERSION.SDK_INT >= 29 ?
					new String[0] : AppUtils.permissions;
			boolean shouldRequest = false;
			for (String permission : perms) {
				shouldRequest = shouldRequest || PermissionHelper.shouldShowRationale(this, permission);
			}

			if (shouldRequest) {
				AppUtils.showConfirmDialog(this, "",
						tip, getResources().getString(android.R.string.cancel),
						getResources().getString(android.R.string.ok),
						new NoOpClickListener(), new app.ui2.ActionClickListener(this, perms, 2), true);
			} else {
				AppUtils.requestPermissions(this, perms);
			}
		}
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
		// Rechecking the shown tab does nothing.
		if (selectedId == this.selectedTabId) {
			return;
		}

		RadioButton radioButton = radioGroup.findViewById(selectedId);
		// Only a button that is now checked switches the page.
		if (!radioButton.isChecked()) {
			return;
		}

		int index;
		if (selectedId == R.id.main_home) {
			index = 0;
		} else if (selectedId == R.id.main_history) {
			index = 1;
		} else {
			// Ids other than the three tab buttons leave the state unchanged.
			if (selectedId != R.id.main_setting) {
				return;
			}

			index = 2;
		}

		this.selectedTabId = selectedId;
		this.viewPager.setCurrentItem(index, false);
		updateToolbarForTab(index);
	}

	public final void selectTab(int tabIndex) {
		// Only checks the radio button; the resulting onCheckedChanged moves the pager. Nothing
		// happens when the pager is unbound, already on that page, or the index is outside 0..2.
		if (this.viewPager != null && this.viewPager.getCurrentItem() != tabIndex) {
			if (tabIndex == 0) {
				this.tabGroup.check(R.id.main_home);
			} else if (tabIndex == 1) {
				this.tabGroup.check(R.id.main_history);
			} else if (tabIndex == 2) {
				this.tabGroup.check(R.id.main_setting);
			}
		}
	}

	/**
	 * Rebuilds the toolbar for the tab in selectedTabId without moving the pager.
	 */
	public final void restoreSelectedTab() {
		// Any id other than home or history maps to 2.
		int tabIndex = (this.selectedTabId == R.id.main_home) ? 0 :
							((this.selectedTabId == R.id.main_history) ? 1 : 2);
		updateToolbarForTab(tabIndex);
	}

	public final void setOfflineBannerVisible(boolean offline) {
		if (this.offlineBanner != null) {
			// A polite live region lets accessibility services announce the banner when it
			// appears; the description is cleared when it hides.
			this.offlineBanner.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
			this.offlineBanner.setVisibility(offline ? View.VISIBLE : View.GONE);
			this.offlineBanner.setContentDescription(offline ? getString(R.string.offline) : null);
		}
	}

	/**
	 * Hides the cancel view, sets the title and clears the menu, then adds items per tab. Home
	 * gets an add action. History shows one of three states in priority order: download progress,
	 * editing, batch download. Settings gets no items.
	 */
	public final void updateToolbarForTab(int tabIndex) {
		if (this.mainToolbar != null) {
			if (this.toolbarCancelView != null) {
				this.toolbarCancelView.setVisibility(View.GONE);
			}
			this.mainToolbar.setTitle(tabIndex == 0 ? R.string.begin : (tabIndex == 1 ? R.string.log : R.string.settings));
			this.mainToolbar.getMenu().clear();
			if (tabIndex == 0) {
				MenuItem item = this.mainToolbar.getMenu().add(R.string.fileupload);
				android.graphics.drawable.Drawable icon = getDrawable(R.drawable.ic_plus);
				if (icon != null) {
					// mutate() before tinting so the tint does not spread to other users of the
					// same drawable.
					icon = icon.mutate();
					icon.setTint(getColor(R.color.btn_green));
				}

				item.setIcon(icon);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				item.setOnMenuItemClickListener(new MainMenuItemClickListener(2, this));
			} else if (tabIndex == 1 && this.historyFragment instanceof HistoryFragment) {
				HistoryFragment history = (HistoryFragment) this.historyFragment;
				DownloadManager downloadManager = DownloadManager.getInstance();
				if (!downloadManager.countedUrls.isEmpty()) {
					int progressValue = 0;
					// Each completed download counts 100, plus the reported percent of every
					// counted URL, divided by queuedCount with integer division and capped at 100.
					// For example, queuedCount 4, completedCount 1 and URLs at 50 and 30 give
					// (100+80)/4 = 45, so "45%". A queuedCount of 0 shows "0%".
					if (downloadManager.queuedCount > 0 && !downloadManager.countedUrls.isEmpty()) {
						int sum = downloadManager.completedCount * 100;
						for (String countedUrl : (HashSet<String>) downloadManager.countedUrls) {
							Integer progress = (Integer) downloadManager.progressByUrl.get(countedUrl);
							if (progress != null) {
								sum += progress;
							}
						}

						progressValue = Math.min(100, sum / downloadManager.queuedCount);
					}

					MenuItem item = this.mainToolbar.getMenu().add(progressValue + "%");
					// Disabled, so the percentage is display only.
					item.setEnabled(false);
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else if (history.editing) {
					if (this.toolbarCancelView != null) {
						this.toolbarCancelView.setVisibility(View.VISIBLE);
					}
					MenuItem download = this.mainToolbar.getMenu().add(R.string.download);
					download.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					download.setOnMenuItemClickListener(new MainMenuItemClickListener(0, history));
				} else {
					// Batch download appears only when some log has an HTTP source according to
					// HistoryFragment.hasHttpSource.
					boolean hasHttpSource = false;
					Iterator iterator = history.logs.iterator();
					while (iterator.hasNext()) {
						EnlargeLog log = (EnlargeLog) iterator.next();
						if (HistoryFragment.hasHttpSource(log)) {
							hasHttpSource = true;
							break;
						}
					}

					if (hasHttpSource) {
						MenuItem batchDownload = this.mainToolbar.getMenu().add(R.string.batch_download);
						batchDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
						batchDownload.setOnMenuItemClickListener(new MainMenuItemClickListener(1, history));
					}
				}
			}
		}
	}
}
