package androidx.recyclerview.widget;

/**
 * Session key taken from UserSession.getSessionKey: the session revision and the username it
 * was taken for. A reply whose key no longer matches the session is dropped.
 */
public final class c_2 {
    public final long b;
    public final Object c;

    public c_2(long revision, String username) {
        this.b = revision;
        this.c = username;
    }
}
