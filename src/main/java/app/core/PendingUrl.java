/*
 * Immutable holder for one url that enqueue parks in pendingTasks.
 */
package app.core;

public final class PendingUrl {
    public final String url;

    public PendingUrl(String url) {
        this.url = url;
    }
}
