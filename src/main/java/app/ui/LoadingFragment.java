/*
 * Gives a fragment four view states, content, loading, empty and reload, shown one at a time.
 * onCreateView inflates a frame and puts the subclass's createLoadingContent into its content
 * container. onActivityCreated then finds the state views and requires a RequestPresenter. Empty
 * and reload views come from stubs inflated on first use. Becoming visible asks the presenter to
 * refresh, and destroying the view resets its loaded and loading flags.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.enlarge.RequestPresenter;
import app.listeners.NavigationClickListener;
import app.view.BaseView;

import com.fendanex.R;

public abstract class LoadingFragment extends BaseFragment implements BaseView {

    /**
     * The same object as presenter, typed as RequestPresenter and set in onActivityCreated.
     */
    public RequestPresenter loadingPresenter;
    public LinearLayout contentContainer;
    public View rootView;
    public View contentView;
    public View emptyView;
    /**
     * A ViewStub can be inflated only once; the inflated view is kept in emptyView and the stub is
     * not used again.
     */
    public ViewStub emptyViewStub;
    public View reloadView;
    public ViewStub reloadViewStub;
    public View loadingView;
    public TextView emptyText;

    public LoadingFragment() {
    }

    /**
     * Null views are skipped, so a state whose stub was never inflated is simply ignored. Hidden
     * means GONE, which frees layout space.
     */
    public static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups are skipped when there is no view, and the view fields then stay null.
        if (this.getView() != null) {
            this.contentView = this.getView().findViewById(R.id.content_view);
            this.loadingView = this.getView().findViewById(R.id.loading_view);
            this.emptyViewStub = this.getView().findViewById(R.id.empty_viewstub);
            this.reloadViewStub = this.getView().findViewById(R.id.reload_viewstub);
        }

        // presenter was set in onViewCreated, which runs before onActivityCreated. A
        // createPresenter that returns null or another type therefore fails here.
        if (this.presenter instanceof RequestPresenter) {
            this.loadingPresenter = (RequestPresenter) this.presenter;
        } else {
            // Any other presenter is refused.
            throw new IllegalArgumentException("LoadingFragment must use a LoadingPresenter");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the frame's root layout params are not resolved against
        // container.
        this.rootView = inflater.inflate(R.layout.frame_loading, null);
        LinearLayout headerLayout = (LinearLayout) this.rootView.findViewById(R.id.header_title);
        // Both this and contentView point at content_view: this field receives the subclass
        // content, while contentView is the one hidden by the empty and reload states.
        this.contentContainer = this.rootView.findViewById(R.id.content_view);
        View loadingContentView = this.createLoadingContent(inflater, container);
        if (loadingContentView != null) {
            this.contentContainer.addView(loadingContentView);
        }

        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.loadingPresenter != null) {
            // Runs after the base onDestroyView has already called onDetach() and cleared the
            // presenter's reference.
            this.loadingPresenter.loaded = false;
            this.loadingPresenter.loading = false;
        }

    }

    @Override
    public final void onInvisible() {
    }

    @Override
    public final void onVisible() {
        if (this.loadingPresenter != null) {
            // Runs on every visible transition. If visibility arrives before onActivityCreated has
            // set loadingPresenter, nothing happens.
            this.loadingPresenter.refresh();
        }

    }

    public final void showEmpty(String text) {
        setViewVisible(this.contentView, false);
        setViewVisible(this.loadingView, false);
        setViewVisible(this.reloadView, false);
        // The stub is inflated on the first call and emptyView is reused after that. If the layout
        // lacks empty_text, emptyText stays null and only visibility changes.
        if (this.emptyView == null && this.emptyViewStub != null) {
            this.emptyView = this.emptyViewStub.inflate();
            this.emptyText = this.emptyView.findViewById(R.id.empty_text);
        }

        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
            if (this.emptyText != null) {
                this.emptyText.setText(text);
            }
        }

    }

    public final void showReload() {
        setViewVisible(this.contentView, false);
        setViewVisible(this.loadingView, false);
        setViewVisible(this.emptyView, false);
        // Inflated once, like the empty stub; later calls only make the same view visible again.
        if (this.reloadView == null && this.reloadViewStub != null) {
            this.reloadView = this.reloadViewStub.inflate();
        }

        if (this.reloadView != null) {
            this.reloadView.setVisibility(View.VISIBLE);
            View button = this.reloadView.findViewById(R.id.reload_btn);
            if (button != null) {
                // A new listener is set each time the reload state is shown, replacing the
                // previous one.
                button.setOnClickListener(new NavigationClickListener(2, this));
            }
        }

    }

    public abstract View createLoadingContent(LayoutInflater inflater, ViewGroup container);
}
