/*
 * Turns RxJava observer callbacks into a single abstract onResponse for subclasses, while the base
 * keeps the view's loading indicator and error display in step. onNext is final, so every reply
 * goes through onResponse; onError and onComplete can still be overridden.
 */
package app.net;

import io.reactivex.observers.DisposableObserver;

import app.view.BaseView;

/**
 * Observer of one API call. Each reply goes to onResponse; an error is shown on the view (when
 * showError) and the loading dialog is hidden; on completion the loading dialog is hidden when
 * hideLoadingOnComplete.
 */
public abstract class BaseResponseSubscriber extends DisposableObserver<Object> {
    public final BaseView view;
    public final boolean showError;
    public final boolean hideLoadingOnComplete;

    /**
     * The one-argument form both shows errors and hides loading on completion.
     */
    public BaseResponseSubscriber(BaseView view) {
        this(view, true, true);
    }

    public BaseResponseSubscriber(BaseView view, boolean showError, boolean hideLoadingOnComplete) {
        this.view = view;
        this.showError = showError;
        this.hideLoadingOnComplete = hideLoadingOnComplete;
    }

    @Override
    public final void onNext(Object o) {
        onResponse(o);
    }

    public abstract void onResponse(Object o);

    @Override
    public void onError(Throwable e) {
        // A null view skips all UI work, so such a subscriber only delivers replies.
        if (view != null) {
            if (showError) {
                view.showError(e);
            }
            // Loading is hidden on every error, whether or not the error was shown.
            view.hideLoading();
        }
    }

    @Override
    public void onComplete() {
        if (hideLoadingOnComplete && view != null) {
            view.hideLoading();
        }
    }
}
