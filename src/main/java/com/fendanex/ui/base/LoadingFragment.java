/*
 * Frames a subclass content view in a loading layout with header and content containers, and
 * switches it among content, loading, empty and reload states, showing one at a time. Empty and
 * reload views come from ViewStubs and are inflated only the first time each is shown for a given
 * view. The presenter must be a LoadingPresenter, which is checked in onActivityCreated. Becoming
 * visible to the user asks the presenter to load, becoming invisible cancels the load, and a tap
 * on the reload button loads again.
 */
package com.fendanex.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fendanex.R;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.presenter.LoadingPresenter;
import com.fendanex.mvp.view.LoadingView;

public abstract class LoadingFragment extends BaseFragment implements LoadingView {
    private View contentView;
    private View emptyView;
    private View reloadView;
    private TextView emptyText;

    private ViewStub emptyStub;
    private ViewStub reloadStub;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LoadingPresenter loadingPresenter;
    private View loadingView;
    private View rootView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent; the header and content factories receive the
        // fragment's container, not the header_title and content_view layouts they are added to.
        rootView = createRootView(inflater, container, savedInstanceState);
        // 查找 header
        headerLayout = findView(rootView, R.id.header_title);
        // 查找主要的内容布局
        contentLayout = findView(rootView, R.id.content_view);

        // 创建 header 布局
        View headerView = createHeaderView(inflater, container, savedInstanceState);
        // 创建主要的内容布局
        View contentView = createContentView(inflater, container, savedInstanceState);

        // 绑定 header 布局
        addHeaderView(headerView);
        // 绑定主要的内容布局
        addContentView(contentView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: super stores the activity, findViews needs the view made in onCreateView,
        // and the presenter checked here was already created in onViewCreated.
        super.onActivityCreated(savedInstanceState);
        findViews();
        bindLoadingPresenter();
    }

    private void bindLoadingPresenter() {
        BasePresenter presenter = getPresenter();
        // A null presenter also fails this check, so every subclass must return a LoadingPresenter
        // from createPresenter.
        if (!(presenter instanceof LoadingPresenter))
            throw new IllegalArgumentException("LoadingFragment must use a LoadingPresenter");
        loadingPresenter = (LoadingPresenter) presenter;
    }

    protected void addHeaderView(View headerView) {
        if (headerView != null && headerLayout != null) {
            // Only an empty header container receives the header, so a header already present is
            // kept and the new one is dropped.
            if (headerLayout.getChildCount() == 0) {
                headerLayout.addView(headerView);
            }
        }
    }

    protected void addContentView(View contentView) {
        if (contentView != null) {
            // The root layout must contain content_view; a custom root without it fails here once
            // content is added.
            contentLayout.addView(contentView);
        }
    }

    protected View createHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_loading, null);
    }

    private void findViews() {
        View view = getView();
        if (view != null) {
            // contentView is the content_view container itself, so the content state shows or
            // hides everything the subclass added.
            contentView = findView(view, R.id.content_view);
            loadingView = findView(view, R.id.loading_view);
            emptyStub = findView(view, R.id.empty_viewstub);
            reloadStub = findView(view, R.id.reload_viewstub);

            // These hooks run once per view, with stubs that are not yet inflated.
            if (emptyStub != null) {
                onEmptyStubInflated(emptyStub);
            }
            if (reloadStub != null) {
                onReloadStubInflated(reloadStub);
            }
        }
    }

    protected void onEmptyStubInflated(ViewStub stub) {

    }

    protected void onReloadStubInflated(ViewStub stub) {

    }

    /**
     * Null views are ignored, so states whose view was never inflated need no checks; hiding
     * clears any running animation before GONE removes the view from layout.
     */
    protected void setViewVisible(View view, boolean visible) {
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
    public void showContent() {
        setViewVisible(contentView, true);
        setViewVisible(loadingView, false);
        setViewVisible(emptyView, false);
        setViewVisible(reloadView, false);
    }

    @Override
    public void showLoading() {
        setViewVisible(contentView, false);
        setViewVisible(loadingView, true);
        setViewVisible(emptyView, false);
        setViewVisible(reloadView, false);
    }

    @Override
    public void showReload() {
        setViewVisible(contentView, false);
        setViewVisible(loadingView, false);
        setViewVisible(emptyView, false);
        // ViewStub.inflate can run only once, so the inflated view is kept and reused; a layout
        // without the reload stub just ends with everything hidden.
        if (reloadView == null && reloadStub != null) {
            reloadView = reloadStub.inflate();
            onReloadViewInflated(reloadView);
        }
        if (reloadView != null) {
            setViewVisible(reloadView, true);
            View reloadBtn = reloadView.findViewById(R.id.reload_btn);
            if (reloadBtn != null) {
                // The listener is set on every call, replacing the previous one, and reloads
                // through the presenter.
                reloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reload();
                    }
                });
            }
        }
    }

    @Override
    public void showEmpty(String msg) {
        setViewVisible(contentView, false);
        setViewVisible(loadingView, false);
        setViewVisible(reloadView, false);

        // empty_text is looked up once at inflation and the message is set on each call, so
        // showEmpty("x") followed by showEmpty("y") leaves "y".
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
            emptyText = findView(emptyView, R.id.empty_text);
            onEmptyViewInflated(emptyView);
        }
        if (emptyView != null) {
            setViewVisible(emptyView, true);
            if (emptyText != null)
                emptyText.setText(msg);
        }
    }

    protected void onEmptyViewInflated(View emptyView) {

    }

    protected void onReloadViewInflated(View reloadView) {

    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // loadingPresenter is null until onActivityCreated, so a visibility hint that arrives
        // earlier starts no load.
        if (loadingPresenter != null) loadingPresenter.loadData();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (loadingPresenter != null) loadingPresenter.cancelLoad();
    }

    @Override
    public void onDestroyView() {
        // Resetting both flags makes the next view of this fragment load again through the same
        // presenter. The state views belong to the old view, so the next one inflates its own.
        super.onDestroyView();
        emptyView = null;
        reloadView = null;
        emptyText = null;
        if (loadingPresenter != null) {
            loadingPresenter.setLoading(false);
            loadingPresenter.setLoaded(false);
        }
    }

    protected void reload() {
        if (loadingPresenter != null) {
            loadingPresenter.loadData();
        }
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_data);
    }
}
