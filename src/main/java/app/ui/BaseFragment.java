/*
 * Supplies the shared fragment base. The host activity is cached in onActivityCreated; the
 * presenter is created in onViewCreated after onViewInit and detached in onDestroyView.
 * setMenuVisibility drives the onVisible and onInvisible hooks. Loading, error and toast calls are
 * forwarded to the host activity, with loading calls going only to a live BaseActivity.
 * broadcastEvent walks down nested child BaseFragments.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.AppUtils;
import app.view.BaseView;

import com.fendanex.R;

import java.net.UnknownHostException;
import java.util.List;

public abstract class BaseFragment extends Fragment implements BaseView {

    public BasePresenter presenter;

    /**
     * Null until onActivityCreated; each message helper checks it and does nothing before then.
     */
    public AppCompatActivity activity;
    /**
     * Holds the last setMenuVisibility value; isEffectivelyVisible reads it up the parent chain.
     */
    public boolean visibleToUser = false;
    /**
     * Set true in onActivityCreated and never reset here; broadcastEvent does nothing until it is
     * true.
     */
    public boolean viewCreated = false;
    /**
     * Starts true and then tracks onPause and onResume.
     */
    public boolean paused = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (AppCompatActivity) this.getActivity();
        new BaseHandler();
        this.viewCreated = true;
    }

    public void onViewInit(View rootView) {}

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        // onViewInit runs before createPresenter, so the presenter is absent there unless it was
        // set earlier. Because this method is final, the order holds for every subclass.
        this.onViewInit(rootView);
        if(this.presenter == null) {
            this.presenter = this.createPresenter();
        }

        if(this.presenter != null) {
            this.presenter.view = this;
        }

    }

    public void onInvisible() {
    }

    public void onVisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.presenter != null) {
            this.presenter.onDetach();
            // Clears the reference set in onViewCreated after onDetach() so the presenter no longer
            // holds this fragment.
            this.presenter.view = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    public final void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Every call runs exactly one hook, even when the value is unchanged, so a hook may run
        // several times in a row.
        this.visibleToUser = menuVisible;
        if(this.visibleToUser) {
            this.onVisible();
        } else {
            this.onInvisible();
        }

    }

    /**
     * True only if this fragment and every fragment up the parent chain are visibleToUser. The cast
     * throws ClassCastException if any of them is not a BaseFragment.
     */
    public final boolean isEffectivelyVisible() {
        BaseFragment fg = this;

        do {
            if(!fg.visibleToUser) {
                return false;
            }
            fg = (BaseFragment) fg.getParentFragment();
        } while(fg != null);

        return true;
    }

    /**
     * The base only forwards the event to each child BaseFragment; it takes no
     * action itself.
     */
    public void broadcastEvent(int eventId, Object obj) {
        if(this.viewCreated && this.isAdded()) {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            if(fragmentManager != null) {
                List fragments = fragmentManager.getFragments();
                // Each child forwards to its own children in turn, so the event reaches
                // BaseFragments at any depth. Children that are not BaseFragments, and everything
                // below them, are skipped.
                if(fragments != null && !fragments.isEmpty()) {

                    for (Object fragment : fragments) {
                        if ((fragment instanceof BaseFragment)) {
                            ((BaseFragment) fragment).broadcastEvent(eventId, obj);
                        }
                    }
                }
            }
        }
    }

    public abstract BasePresenter createPresenter();

    @Override
    public final Context getContext() {
        // Returns the host activity, so the result is null while the fragment is detached.
        return this.getActivity();
    }

    @Override
    public final void showLoading(int messageId) {
        String msg = this.getString(messageId);
        // The string is resolved first. Loading is shown only through a BaseActivity host that is
        // neither finishing nor destroyed.
        if(this.activity instanceof BaseActivity && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            ((BaseActivity)this.activity).showLoadingMessage(msg);
        }

    }

    @Override
    public final void showError(Throwable e) {
        if(this.activity != null) {
            // A host-lookup failure maps to the network_error string. Other errors show their own
            // message, and those with no message show nothing.
            if ((e instanceof UnknownHostException)) {
                this.showErrorToast(R.string.network_error);
            } else if (e != null && e.getMessage() != null) {
                String err = e.getMessage();

                try {
                    AppUtils.showToast(this.activity, err);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void showErrorToast(int message) {
        if(this.activity != null) {
            try {
                AppUtils.showToast(this.activity, this.activity.getString(message));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public final void showToast(int resId) {
        if(this.activity != null) {
            AppUtils.showMessage(this.activity, this.getString(resId), null);
        }
    }

    public final void showToast(String msg) {
        if(this.activity != null && msg != null) {
            AppUtils.showMessage(this.activity, msg, null);
        }
    }

    @Override
    public final void hideLoading() {
        if(this.activity instanceof BaseActivity && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            ((BaseActivity)this.activity).hideLoading();
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    public final AppCompatActivity getHostActivity() {
        // Unlike the cached activity field, this reads the current host on each call.
        return (AppCompatActivity) getActivity();
    }

    public final void finishActivity() {
        if(this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
        }

    }
}
