/*
 * Immutable holder with public final fields and no equals or hashCode, so any match must compare
 * revision and username field by field.
 */
package app.core;

/**
 * Session key taken from UserSession.getSessionKey: the session revision and the username it
 * was taken for. A reply whose key no longer matches the session is dropped.
 */
public final class SessionKey {
    public final long revision;
    public final String username;

    public SessionKey(long revision, String username) {
        this.revision = revision;
        this.username = username;
    }
}
