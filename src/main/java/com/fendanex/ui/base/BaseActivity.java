/*
 * Builds each screen from an overridable root frame, an optional header and a subclass content
 * view, and uses a toolbar found in the header or root as the action bar. onCreate registers on
 * the event bus, lays out and binds the views, then creates and attaches the presenter. onDestroy
 * unregisters, dismisses the loading dialog, and detaches and destroys the presenter. Feedback
 * uses short toasts, one reused loading dialog and alerts, and resources resolve in the language
 * the application picks.
 */
package com.fendanex.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.view.BaseView;
import com.fendanex.ui.dialog.LoadingDialog;
import com.fendanex.util.AppEventBus;
import com.fendanex.util.DialogUtils;
import com.fendanex.util.LocaleUtil;
import com.fendanex.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    private BasePresenter presenter;

    private ViewGroup rootView;
    private LinearLayout headerLayout;
    private Toolbar toolbar;
    /**
     * True when the activity was recreated with saved state; it is set before any layout hook
     * runs.
     */
    private boolean restored;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        AppEventBus.getInstance().register(this);
        // Layout must come first: setupLayout ends in setContentView, so ButterKnife can find
        // views only afterwards, and the presenter is attached once bound views exist.
        setupLayout(savedInstanceState);
        ButterKnife.bind(this);
        initPresenter();
        // createPresenter may return null; then attach, detach and destroy are all skipped.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventBus.getInstance().unregister(this);
        hideLoading();
        if (presenter != null) {
            presenter.detachView();
            // An activity is not kept across recreation here, so the presenter is always told it
            // is not retained.
            presenter.destroy(false);
        }
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
    }

    protected boolean isRestored() {
        return restored;
    }

    private void setupLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 创建根布局
        rootView = createRootView(inflater, savedInstanceState);
        // 查找 header
        headerLayout = findView(rootView, R.id.header_title);

        // 绑定 header 布局
        View headerView = createHeaderView(inflater, headerLayout, savedInstanceState);
        // The header is added only when a subclass supplies one and the root has a header_title
        // container; children already in that container are removed so the new header replaces
        // them.
        if (headerView != null && headerLayout != null) {
            if (headerLayout.getChildCount() != 0) headerLayout.removeAllViews();
            addHeaderView(headerView);
        }

        // 绑定主要的内容布局
        View contentView = createContentView(inflater, rootView, savedInstanceState);
        if (contentView != null) addContentView(contentView);

        // 设置 Toolbar
        if (headerLayout == null) {
            // When a header container exists, tool_bar is searched only inside it, so a toolbar
            // placed elsewhere in the root is not found; with no header the whole root is
            // searched.
            toolbar = findView(rootView, R.id.tool_bar);
        } else {
            toolbar = findView(headerLayout, R.id.tool_bar);
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setupToolbar(toolbar);
        }

        // The default root is inflated with no parent and is set as content here; a root that
        // already has a parent is left where it is.
        if (rootView.getParent() == null) setContentView(rootView);
    }

    protected void setupToolbar(Toolbar toolbar) {
        // Relies on setSupportActionBar having run first, or getSupportActionBar returns null; the
        // navigation icon then acts as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns null when no view with that id is under view; the type is inferred from the caller's
     * assignment, so a mismatch throws ClassCastException at the call site.
     */
    public static <T extends View> T findView(View view, int id) {
        return view.findViewById(id);
    }

    protected ViewGroup createRootView(LayoutInflater inflater, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.activity_frame, null);
    }

    protected View createHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void addHeaderView(View headerView) {
        headerLayout.addView(headerView);
    }

    protected abstract BasePresenter createPresenter();

    protected void addContentView(View contentView) {
        // Skips a content view that is already attached or is the root itself, since adding a view
        // that has a parent throws; otherwise the content fills the root.
        if (contentView.getParent() == null && contentView != rootView) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(contentView, params);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void showToast(int resId) {
        ToastUtil.show(this, resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message, Toast.LENGTH_SHORT);
    }

    public void showLoadingDialog(String message) {
        // One dialog is created lazily and reused; each call only updates its message and shows
        // it.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    @Override
    public void showLoading(int strRes) {
        showLoadingDialog(getString(strRes));
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog exists or it is already hidden, so onDestroy can call it
        // unconditionally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            showMessage(throwable.getMessage());
        }
    }

    @Override
    public void showAlert(String msg) {
        if (!isFinishing() && msg != null) {
            DialogUtils.showDialog(this, null, msg, null, false);
        }
    }

    public void showAlert(@StringRes int strId) {
        if (!isFinishing()) {
            DialogUtils.showDialog(this, null, getString(strId), null, false);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every layout and string lookup of this activity uses the locale
        // the application returns for newBase.
        super.attachBaseContext(LocaleUtil.wrapContext(newBase,
                FendaNexApplication.getInstance().getLanguage(newBase)));
    }
}
