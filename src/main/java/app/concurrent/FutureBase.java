/*
 * Holds a pending result that can fail or be closed, and dispatches outcomes to listeners that
 * each run on their own Executor through ListenerNotifier. setFailure marks a pending, open future
 * as failed and notifies the queued listeners. cancel closes the future once, passes any held
 * value to onComplete and drops all listeners. State changes happen under the lock, while
 * notifications are dispatched outside it.
 */
package app.concurrent;

import android.util.Pair;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class FutureBase<T> {
    public final ConcurrentLinkedQueue<Pair<FutureListener<T>, Executor>> listeners;
    public Throwable failure;
    public float progress;
    public boolean closed;
    public int state;
    public T value;

    /**
     * state starts at STARTED, and any other value counts as finished; FAILED is the only other
     * value this class sets.
     */
    private static final int STATE_STARTED = 1;
    private static final int STATE_FAILED = 3;

    public FutureBase() {
        value = null;
        failure = null;
        progress = 0f;
        closed = false;
        state = STATE_STARTED;
        listeners = new ConcurrentLinkedQueue<>();
    }

    public boolean cancel() {
        T value;
        synchronized (this) {
            // Only the first call proceeds, and later calls return false. Clearing value under the
            // lock hands it to onComplete exactly once.
            if (closed) return false;
            closed = true;
            value = this.value;
            this.value = null;
        }
        if (value != null) {
            onComplete(value);
        }
        // A future closed while still pending counts as cancelled, so these notifiers skip their
        // callbacks. A finished future is not notified again.
        if (!isFinished()) {
        	notifyListeners();
        }
        synchronized (this) {
        	listeners.clear();
        }
        return true;
    }
    public void onComplete(T value) {}

    public synchronized final float getProgress() {
        return progress;
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized final boolean isFailed() {
        return state == STATE_FAILED;
    }

    public synchronized final boolean isCancelled() {
    	return isClosed() && !isFinished();
    }

    public synchronized boolean hasValue() {
        return value != null;
    }

    public synchronized final boolean isClosed() {
        return closed;
    }

    public synchronized final boolean isFinished() {
        return state != STATE_STARTED;
    }

    public final void notifyListeners() {
      boolean immediate = isFailed();
      boolean shouldSkip = isCancelled();
      Iterator<Pair<FutureListener<T>, Executor>> it = listeners.iterator();
      while (it.hasNext()) {
        Pair<FutureListener<T>, Executor> listener = it.next();
        listener.second.execute(new ListenerNotifier<T>(this, immediate, listener.first, shouldSkip));
      }
    }

    public final boolean setFailure(Throwable failure, Map hint) {
        boolean success = false;
        synchronized (this) {
            if (!closed && state == STATE_STARTED) {
                success = true;
                state = STATE_FAILED;
                this.failure = failure;
            }
        }
        if (success) notifyListeners();
        return success;
    }

    public final void addListener(FutureListener<T> listener, Executor executor) {
        // A null executor fails here with a NullPointerException before anything is queued.
        executor.getClass();
        boolean notify = false;
        synchronized (this) {
            if (closed) return;
            // Only a pending future queues the listener for later; a finished one is just notified
            // once below.
            if (state == STATE_STARTED) {
                listeners.add(Pair.create(listener, executor));
            }
            if (hasValue() || isFinished() || isCancelled()) {
                notify = true;
            }
        }
        if (notify) {
            boolean immediate = isFailed();
            boolean shouldSkip = isCancelled();
            executor.execute(new ListenerNotifier<T>(this, immediate, listener, shouldSkip));
        }
    }
}
