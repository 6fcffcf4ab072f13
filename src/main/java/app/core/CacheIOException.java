/*
 * An IOException that carries only a wrapped cause and no message.
 */
package app.core;

import java.io.IOException;

public final class CacheIOException extends IOException {

    public CacheIOException(Throwable cause) {
        super(cause);
    }

}
