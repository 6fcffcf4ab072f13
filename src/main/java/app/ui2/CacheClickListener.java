/*
 * Runs one of two settings actions, chosen by type. Type 0 wipes local cache state: the cache
 * directory, the image pipeline's memory caches, stored payloads and the download manager's active
 * IDs. It then broadcasts that tasks were cleared. Any other type shows loading and, after a one
 * second delay, passes the output of a LogoutSource(4) observable to a MultiDispatcher bound to
 * the presenter.
 */
package app.ui2;

import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fendanex.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.core.MultiDispatcher;
import app.ui.BasePresenter;
import callbacks.LogoutSource;

import app.view.BaseView;

public final class CacheClickListener implements View.OnClickListener {
    public final int type;
    public final SettingFragment fragment;

    public CacheClickListener(SettingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                SettingFragment.deleteRecursively(fragment.getActivity().getCacheDir());
                // Evict cached images from the pipeline's memory caches
                Fresco.getImagePipeline().clearMemoryCaches();

                EnlargeTaskStore.clearPayloads(fragment.getActivity());

                DownloadManager downloader = DownloadManager.getInstance();
                downloader.activeFids.clear();
                // Persisting right after the clear keeps the stored set in step with the now empty
                // in-memory set.
                downloader.persistActiveFids();

                AppUtils.sendBroadcast(fragment.getActivity(), "com.fendanex.action.task_clear");

                fragment.showErrorToast(R.string.cache_cleared);

                return;
            default:
                BasePresenter presenter = fragment.presenter;
                ((BaseView) presenter.view).showLoading(R.string.loading);

                // Work starts on the computation scheduler and results arrive on the main thread,
                // so the dispatcher can touch views.
                Disposable disposable = Observable.create(new LogoutSource(4)).subscribeOn(Schedulers.computation()).delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new MultiDispatcher(11, presenter));
                // Registering the subscription with the presenter ties its lifetime to the
                // presenter.
                presenter.addDisposable(disposable);

                return;
        }
    }
}
