package androidx.appcompat.app;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter base: b is the attached view (activity or fragment), the subscriptions added with
 * d are disposed when the view detaches (o).
 */
public class c0_2 {
    public Object b;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /** Keeps a subscription until the view detaches. */
    public final void d(Disposable disposable) {
        if (disposable != null) {
            this.disposables.add(disposable);
        }
    }

    /** True while a view is attached. */
    public final boolean l() {
        return this.b != null;
    }

    /** The view detaches: pending subscriptions are disposed. */
    public void o() {
        this.disposables.clear();
    }
}
