/*
 * Keeps a raw view reference and a CompositeDisposable; subclasses add subscriptions and check
 * isViewAttached before touching the view. onDetach clears the composite but does not reset view,
 * so isViewAttached only turns false once view is set to null.
 */
package app.ui;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter base: view is the attached view (activity or fragment), the subscriptions added with
 * addDisposable are disposed when the view detaches (onDetach).
 */
public class BasePresenter {
    public Object view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /** Keeps a subscription until the view detaches. */
    public final void addDisposable(Disposable disposable) {
        // Null disposables are ignored rather than added.
        if (disposable != null) {
            this.disposables.add(disposable);
        }
    }

    /** True while a view is attached. */
    public final boolean isViewAttached() {
        return this.view != null;
    }

    /** The view detaches: pending subscriptions are disposed. */
    public void onDetach() {
        // clear disposes the held subscriptions but leaves the composite usable, so new ones can
        // be added after a later attach, which dispose would not allow.
        this.disposables.clear();
    }
}
