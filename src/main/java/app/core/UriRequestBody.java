/*
 * OkHttp request body that streams the content behind a Uri, declared with the MIME type and
 * length the caller supplies. writeTo reopens the Uri through the application's content resolver
 * on each call and copies it to the sink in 8 KB chunks.
 */
package app.core;

import android.net.Uri;

import com.fendanex.application.FendaNexApplication;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class UriRequestBody extends RequestBody {
    public final String mimeType;
    public final long length;
    public final Uri uri;

    public UriRequestBody(String mimeType, long length, Uri uri) {
        super();
        this.mimeType = mimeType;
        this.length = length;
        this.uri = uri;
    }

    /**
     * Reports the length given at construction, unchanged.
     */
    @Override
    public final long contentLength() {
        return this.length;
    }

    @Override
    public final MediaType contentType() {
        // A MIME string that OkHttp can't parse yields null, so the request is sent without a
        // content type instead of failing.
        try {
            return MediaType.get(this.mimeType);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        FendaNexApplication application = FendaNexApplication.getInstance();
        try (InputStream inputStream = application.getContentResolver().openInputStream(this.uri)) {
            if (inputStream != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                }
            } else {
                // A resolver that returns null instead of throwing becomes an IOException, so the
                // upload fails instead of sending an empty body.
                throw new IOException("Unable to open file");
            }
        }
    }

}
