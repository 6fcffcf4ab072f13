/*
 * ProxySelector that answers every non-null URI with a single NO_PROXY entry.
 */
package network.proxy;

import a9.n_2;

import androidx.appcompat.widget.s3_2;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Proxy selector that always connects directly.
 */
public final class NoProxySelector extends ProxySelector {
    /**
     * The class holds no state, so one shared instance can serve all callers.
     */
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    /**
     * Failures are ignored because there is no proxy to mark as bad.
     */
    @Override
    public final void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    @Override
    public final List<Proxy> select(URI uri) {
        if (uri != null) {
            return n_2.h(Proxy.NO_PROXY);
        }
        s3_2.p("uri must not be null");
        return null;
    }
}
