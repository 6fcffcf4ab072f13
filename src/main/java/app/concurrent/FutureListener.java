package app.concurrent;

public abstract class FutureListener<T> {
	/**
	 * Called on success
	 */
	public abstract void onSuccess(FutureBase<T> f);

	/**
	 * Called on failure
	 */
	public abstract void onFailure(FutureBase<T> f);

	/**
	 * This does nothing by default, so subclasses override it only when needed.
	 */
	public void onProgress(FutureBase<T> f) {}
}
