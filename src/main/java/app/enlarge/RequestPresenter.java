/*
 * Runs one Retrofit call at a time for a LoadingFragment. refresh switches to the loading view and
 * calls request. request cancels any finished earlier call, builds a new one with createCall and
 * enqueues it with the shared callback. Subclasses supply createCall, isError and handleResponse.
 * onDetach cancels the pending call and clears loading. While loading or loaded is true, refresh
 * does nothing.
 */
package app.enlarge;

import android.text.TextUtils;

import com.fendanex.R;
import com.fendanex.model.response.HttpResponse;

import retrofit2.Call;

import app.core.MultiDispatcher;
import app.ui.BasePresenter;
import app.ui.LoadingFragment;

public abstract class RequestPresenter extends BasePresenter {
    public Call call;
    public boolean loaded = false;
    public boolean loading = false;
    /**
     * One callback instance, built with 10 and this presenter, is reused for every enqueued call.
     */
    public final MultiDispatcher callback = new MultiDispatcher(10, this);

    @Override
    public final void onDetach() {
        super.onDetach();
        Call call = this.call;
        if (call != null) {
            call.cancel();
            this.call = null;
        }
        this.loading = false;
    }

    public abstract Call createCall();

    public abstract boolean isError(HttpResponse res);

    /** Called with a reply that isError did not reject, after the content view is shown. */
    public abstract void handleResponse(HttpResponse res);

    /**
     * Shows the server's status text in the empty view, or the no_data string when the response is
     * null or its status is empty.
     */
    public final void showError(HttpResponse res) {
        if (res != null && !TextUtils.isEmpty(res.getStatus())) {
            ((LoadingFragment) this.view).showEmpty(res.getStatus());
        } else {
            LoadingFragment loadingFragment = (LoadingFragment) this.view;
            loadingFragment.showEmpty(loadingFragment.getString(R.string.no_data));
        }
    }

    public final void request() {
        // A call in flight is never replaced; a second request returns without restarting it.
        if (this.loading) {
            return;
        }
        Call call = this.call;
        if (call != null) {
            call.cancel();
            this.call = null;
        }
        this.loading = false;
        Call newCall = createCall();
        this.call = newCall;
        // A null call shows the reload view and leaves loading false, so a later request can try
        // again.
        if (newCall == null) {
            ((LoadingFragment) this.view).showReload();
            return;
        }
        this.loading = true;
        newCall.enqueue(this.callback);
    }

    public final void refresh() {
        Object view = this.view;
        // Also does nothing before a view is attached, since the view is cast to LoadingFragment
        // below.
        if (this.loaded || this.loading || view == null) {
            return;
        }
        LoadingFragment loadingFragment = (LoadingFragment) view;
        LoadingFragment.setViewVisible(loadingFragment.contentView, false);
        LoadingFragment.setViewVisible(loadingFragment.loadingView, true);
        LoadingFragment.setViewVisible(loadingFragment.emptyView, false);
        LoadingFragment.setViewVisible(loadingFragment.reloadView, false);
        request();
    }
}
