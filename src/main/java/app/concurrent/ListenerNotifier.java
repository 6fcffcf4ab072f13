/*
 * Runs one listener callback for a FutureBase on an executor: a failed future gets onFailure, a
 * cancelled one gets nothing, and any other gets onSuccess. The future is then cancelled after
 * onFailure, or after onSuccess once it is finished, even if the callback throws.
 */
package app.concurrent;

public final class ListenerNotifier<T> implements Runnable {
	public final FutureBase<T> future;
	public final boolean immediate;
	public final FutureListener<T> listener;
	public final boolean shouldSkip;

	public ListenerNotifier(FutureBase<T> future, boolean immediate, FutureListener<T> listener, boolean shouldSkip) {
		this.future = future;
		this.immediate = immediate;
		this.listener = listener;
		this.shouldSkip = shouldSkip;
	}
	@Override
	public final void run() {
		if (immediate) {
        	listener.getClass();
        	try {
        		listener.onFailure(future);
        	} finally {
				future.cancel();
			}
        	return;
        }
		if (shouldSkip) {
			listener.getClass();
			return;
		}
		listener.getClass();
		boolean finished = future.isFinished();
		try {
			listener.onSuccess(future);
		} finally {
			if (finished) future.cancel();
		}
	}
}
