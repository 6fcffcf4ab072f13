/*
 * Binds views and attaches the presenter in onViewCreated, and detaches and destroys the presenter
 * in onDestroyView; the same presenter instance is kept across view recreations. onActivityCreated
 * stores the host activity and creates a Handler that forwards messages to handleMessage2 only
 * while the fragment is added. The fragment tracks paused and user-visible flags and passes events
 * down to nested BaseFragments. Toasts, loading dialogs and alerts go through the stored activity
 * and are skipped until onActivityCreated has set it.
 */
package com.fendanex.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.view.BaseView;
import com.fendanex.ui.dialog.LoadingDialog;
import com.fendanex.util.DialogUtils;
import com.fendanex.util.ToastUtil;

import java.net.UnknownHostException;
import java.util.List;

public abstract class BaseFragment extends Fragment implements BaseView {
    private BasePresenter presenter;
    private LoadingDialog dialog;
    /**
     * Set in onActivityCreated and never cleared.
     */
    protected Activity activity;

    protected Handler handler;
    private Unbinder unbinder;

    protected boolean userVisible = false;

    /**
     * Set once the Handler exists; dispatchEvent ignores events before that.
     */
    protected boolean activityCreated = false;

    protected abstract BasePresenter createPresenter();

    /**
     * Starts true, so isPaused reports paused until the first onResume.
     */
    private boolean paused = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
        }
        // initPresenter creates a presenter only when none exists, so a new view of the same
        // fragment reattaches the presenter kept from its earlier view.
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The no-argument Handler binds to the looper of the thread running onActivityCreated, the
        // main thread; the isAdded check drops messages delivered after the fragment is detached.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isAdded()) {
                    handleMessage2(msg);
                }
            }
        };

        activityCreated = true;
    }

    protected void handleMessage2(Message msg) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
            // Tells the presenter whether this fragment instance is retained across configuration
            // changes.
            presenter.destroy(getRetainInstance());
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment to the watcher obtained from the application, so it can be reported
        // if it stays reachable after destruction.
        FendaNexApplication.getRefWatcher(getActivity()).watch(this);
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    public void onUserVisible() {

    }

    public void onUserInvisible() {

    }

    public boolean handleBackPressed() {
        return false;
    }

    public void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The base version handles nothing itself; it only forwards the event to direct child
     * BaseFragments, whose dispatchEvent forwards it further, so an override that calls super
     * keeps the chain going.
     */
    public void dispatchEvent(int eventCode, Object event) {
        if (activityCreated && isAdded()) {
            dispatchToChildren(eventCode, event);
        }
    }

    private void dispatchToChildren(int eventCode, Object event) {
        FragmentManager manager = getChildFragmentManager();
        if (manager != null) {
            List<Fragment> fragments = manager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).dispatchEvent(eventCode, event);
                    }
                }
            }
        }
    }

    // Visible only when this fragment and every parent fragment are visible to the user
    protected boolean isVisibleToUser() {
        BaseFragment parent = this;
        while (parent.userVisible) {
            // Every ancestor is cast to BaseFragment. Example: for a visible child inside a parent
            // whose hint is false, the loop moves to the parent, sees false and returns false.
            parent = (BaseFragment) parent.getParentFragment();
            if (parent == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int length) {
        if (activity != null) ToastUtil.show(activity, msg, length);
    }

    public void showMessage(@StringRes int msgId) {
        showToast(msgId, Toast.LENGTH_SHORT);
    }

    public void showToast(@StringRes int msgId, int length) {
        if (activity != null) ToastUtil.show(activity, msgId, length);
    }

    @Override
    public void showLoading(int strRes) {
        showLoadingDialog(getString(strRes));
    }

    public void showLoadingDialog(String msg) {
        if (activity == null) return;
        if (dialog == null) dialog = new LoadingDialog(activity);
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void showError(Throwable error) {
        // A failed host lookup shows the network_error string instead of the raw message; other
        // errors show their message only when one is present.
        if (error instanceof UnknownHostException) {
            showMessage(R.string.network_error);
        } else {
            if (error != null && error.getMessage() != null)
                showMessage(error.getMessage());
        }
    }

    @Override
    public void showAlert(String msg) {
        if (activity != null && msg != null) {
            DialogUtils.showDialog(activity, null, msg, null, false);
        }
    }

    public void showAlert(@StringRes int strId) {
        if (activity != null) {
            DialogUtils.showDialog(activity, null, getString(strId), null, false);
        }
    }

    protected <T extends View> T findView(View v, int id) {
        return v.findViewById(id);
    }

    @Override
    public Context getContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    protected BasePresenter getPresenter() {
        return presenter;
    }
}
