/*
 * Each method casts the shared target field to the one type it serves, so it works only on an
 * instance built around that type; execute also branches on tag. The methods cover a character
 * search, a gzip JSON upload over HttpURLConnection that reports redirects instead of following
 * them, and an input-method content commit. Others print collection elements, run two event-store
 * jobs, and decode an animated image while owning a copy of its byte reference. None calls
 * another; each returns or throws on its own.
 */
package imaging;

/**
 * Members of library classes (datatransport, Kotlin, Fresco's WebP decoder, androidx.core
 * ContentInfo) that were merged into TaggedDelegate. Nothing in the app calls them; they are kept
 * here, out of the build (see pom.xml and README).
 */
final class TaggedDelegateLibraryParts {
    // --- from TaggedDelegate.java
import android.content.ClipData;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
    // --- from TaggedDelegate.java
import buffers.ByteBufferSource;

import collections.BaseCollection;

import decoding.EncodedImageDecoder;

import encoders.EncodeException;

import encoding.EncoderSettings;
import encoding.JsonEncoder;
import encoding.JsonEncodingContext;

import eventstore.EventStore;

import functions.IndexFinder;
import functions.Mapper;

import images.DecodedImage;
import images.EncodedImageData;
import images.QualityData;

import inputcontent.ContentInfoSource;

import navigation.Screen;

import options.DecodeSettings;

import refs.SharedRef;

import rendering.ThumbnailPresenter;

import scheduling.UploadScheduler;

import sync.GuardedTask;

import text.TextSearch;

import transport.BackendContext;

import tuples.ValuePair;

import upload.LogUploader;
import upload.UploadResult;

import uploadmodel.LogRequestBatch;
import uploadmodel.UploadResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
    // --- from TaggedDelegate.java
    }

    @Override
    public Object indexOf(Object charSequence, Object startIndex) {
        char[] chars = (char[]) this.target;
        // startIndex must be a boxed Integer; a null unboxes with NullPointerException.
        int index = (Integer) startIndex;
        // A match is always one char, so the pair is (index, 1). Returns null when no char of
        // target occurs at or after startIndex.
        int found = TextSearch.indexOfAny((CharSequence) charSequence, chars, index, false);
        // Example: target {'a','b'}, text "xxbxa" and start 0 give found 2 and the pair (2, 1);
        // start 3 gives (4, 1).
        if (found < 0) {
            return null;
        }
        return new ValuePair(found, 1);
    }

    /**
     * POSTs the batch as gzip-compressed JSON. A connect or unknown-host failure while writing
     * maps to 500, and an encoding or other I/O failure maps to 400; both carry no URL and a wait
     * of 0. Redirects are not followed here. A 301, 302 or 307 returns its Location for the caller
     * to use, any other non-200 code returns alone, and a 200 body supplies waitMillis.
     */
    public UploadResult postLogs(v0_2 request) throws IOException {
        LogUploader backend = (LogUploader) this.target;
        // The endpoint is read from the request, as are the optional key and the batch further
        // down.
        URL endpoint = (URL) request.c;

        if (Log.isLoggable(k0_2.j("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", endpoint);
        }

        // openConnection does not connect yet; the connection is made when the output stream is
        // first requested.
        HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        // The connect timeout is fixed at 30000 ms (30 s); the read timeout comes from backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeoutMillis);
        // Output must be enabled before getOutputStream, or the request body cannot be written.
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        // This header must match the GZIPOutputStream wrapping below.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        // With Accept-Encoding set by hand, the connection leaves the reply compressed, which is
        // why it is unzipped by hand below.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.e_2;
        // The key header is sent only when the request carries one.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try (OutputStream outputStream = connection.getOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            JsonEncoder encoder = backend.encoder;
            Object data = request.d;
            // The BufferedWriter is never closed, so the flush below is what pushes the buffered
            // JSON into the gzip stream. The gzip stream closes before the socket stream, writing
            // its trailer first.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
            EncoderSettings config = (EncoderSettings) encoder.settings;
            // The encoding context takes its encoder tables and the ignoreNulls choice from the
            // encoder's settings.
            JsonEncodingContext jsonWriter = new JsonEncodingContext(writer, config.objectEncoders, config.valueEncoders, config.defaultEncoder, config.ignoreNulls);
            jsonWriter.encode((LogRequestBatch) data);
            jsonWriter.finish();
            jsonWriter.writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            // This catch must stay before the IOException one, since both are IOException
            // subclasses and Java rejects a catch placed after its supertype. These catches cover
            // only connecting and writing; getResponseCode and the body read below can still throw
            // IOException to the caller.
            k0_2.j("CctTransportBackend");
            return new UploadResult(500, null, 0L);
        } catch (EncodeException | IOException e) {
            // Any other I/O or encoding failure during the write lands here.
            k0_2.j("CctTransportBackend");
            return new UploadResult(400, null, 0L);
        }

        // The response code is read only after the body has been fully written and the streams
        // closed.
        int responseCode = connection.getResponseCode();

        if (Log.isLoggable(k0_2.j("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", responseCode);
        }

        k0_2.e("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        k0_2.e("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // Example: a 307 with a Location header gives (307, that URL, 0); a missing or malformed
        // Location makes new URL throw MalformedURLException out of this method.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new UploadResult(responseCode, new URL(location), 0L);
        }
        // Any other code, for example 429 or 503, returns (code, null, 0) without reading the
        // body.
        if (responseCode != 200) {
            return new UploadResult(responseCode, null, 0L);
        }
        // The body is un-gzipped only when the server reports Content-Encoding "gzip"; otherwise
        // it is read as-is.
        try (InputStream inputStream = connection.getInputStream();
                InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(inputStream)
                        : inputStream) {
            // The wait comes from the parsed body, and only a 200 reaches this read.
            UploadResponse response = UploadResponse.fromReader(new BufferedReader(new InputStreamReader(responseStream)));
            return new UploadResult(responseCode, null, response.waitMillis);
        }
    }

    /**
     * On API 25 and above with flag bit 1 set, read permission is requested first, and if that
     * throws the content is refused with false. The content info goes into a copy of opts, so the
     * caller's bundle is left unchanged. Returns true only when receiveContent returns null.
     */
    public boolean onCommitContent(ThumbnailPresenter imageInfo, int flags, Bundle opts) {
        // target must be the edit text that receives the content.
        AppCompatEditText editText = (AppCompatEditText) this.target;
        ClipData clipData;
        // Example: on API 26 with flags 1, permission is requested and the bundle gains the
        // content info; with flags 0, or below API 25, opts passes through as given, possibly
        // null.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            Bundle bundle;
            try {
                ((ContentInfoSource) imageInfo.delegate).requestPermission();
            } catch (Exception e) {
                return false;
            }

            Parcelable parcel = (Parcelable) ((ContentInfoSource) imageInfo.delegate).unwrap();
            if (opts == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(opts);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcel);
            opts = bundle;
        }

        // The clip has one item, the content URI, under the content's own description.
        clipData = new ClipData(((ContentInfoSource) imageInfo.delegate).getDescription(), new ClipData.Item(((ContentInfoSource) imageInfo.delegate).getContentUri()));
        ContentBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            // API 31 and above use MultiDispatcher, and older versions fill the legacy builder's
            // fields directly. Both paths use source 2 and then get the same link URI and extras.
            builder = new MultiDispatcher(clipData, 2);
        } else {
            builder = new LegacyContentBuilder();
            ((LegacyContentBuilder) builder).clip = clipData;
            ((LegacyContentBuilder) builder).source = 2;
        }
        builder.setLinkUri(((ContentInfoSource) imageInfo.delegate).getLinkUri());
        builder.setExtras(opts);

        return ViewTagStore.receiveContent(editText, builder.build()) == null;
    }

    @Override
    public Object invoke(Object element) {
        // A collection that contains itself prints "(this Collection)" rather than recursing
        // without end.
        if (element == (BaseCollection) this.target) {
            return "(this Collection)";
        }
        // String.valueOf prints a null element as "null" and any other through toString, so 5
        // prints as "5".
        return String.valueOf(element);
    }

    @Override
    public Object execute() {
        // Only tag 6 takes the first branch; every other tag falls to default.
        switch (this.tag) {
            case 6:
                // target must be an UploadScheduler whose eventStore supplies both the database
                // and the clock.
                UploadScheduler jobInfo = (UploadScheduler) this.target;
                EventStore store = jobInfo.eventStore;
                SQLiteDatabase db = store.getDatabase();
                // The delete and the timestamp update share one transaction, so both take effect
                // or neither does.
                db.beginTransaction();
                try {
                    // Dropped-event rows are cleared, and the upload time is stamped with the
                    // store clock's reading at the moment this runs.
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute();
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally rolls back whenever setTransactionSuccessful was
                    // not reached, and an exception from either statement still propagates.
                    db.endTransaction();
                }

                return null;
            default:
                v wrapper = (v) this.target;
                EventStore store2 = (EventStore) wrapper.c;
                // The query result is cast to an Iterable of BackendContext and walked after the
                // call returns.
                Iterable<BackendContext> iterable = (Iterable<BackendContext>) store2.queryInTransaction(new s3_2(18));
                // Each BackendContext returned by the query is passed to wrapper.d's O with 1 and
                // false.
                for (BackendContext backendContext : iterable) {
                    v0_2 schedulerFactory = (v0_2) wrapper.d;
                    schedulerFactory.O(backendContext, 1, false);
                }

                // Both branches return null; their work is all in side effects.
                return null;
        }
    // --- from TaggedDelegate.java

    @Override
    public DecodedImage decode(EncodedImageData encodedImage, int length, QualityData human, DecodeSettings config) {
        AnimatedImageBuilder imageBuilder;
        AnimatedFactoryV2Impl impl = (AnimatedFactoryV2Impl) this.target;
        // The builder is created on the first decode and kept on impl, so later decodes reuse the
        // same instance.
        if (impl.e == null) {
            GifDecoderFactory frameDecoder = new GifDecoderFactory(impl);
            impl.e = new AnimatedImageBuilder(frameDecoder, impl.a, impl.k);
    // --- from TaggedDelegate.java
        imageBuilder = impl.e;
        Bitmap.Config bitmapConfig = config.bitmapConfig;
        // Throws NullPointerException here if the builder is null, before any decoding starts.
        imageBuilder.getClass();

        // This check fails before the reference is copied, so nothing is left to close.
        if (AnimatedImageBuilder.webpSupport == null) {
            throw new UnsupportedOperationException("To encode animated webp please add the dependency to the animated-webp module");
        }
        // This method owns its own copy of the reference and closes it in finally, so the copy is
        // released even when decoding throws.
        SharedRef bitmapRef = SharedRef.copyOf(encodedImage.bytesRef);
        bitmapRef.getClass();
        try {
            ByteBufferSource bitmap = (ByteBufferSource) bitmapRef.get();
            GifImage gifImage;
            // Buffer-backed data is decoded from the ByteBuffer; otherwise the native pointer and
            // size are used.
            if (bitmap.byteBuffer() != null) {
                gifImage = GifImage.a(bitmap.byteBuffer(), config);
            } else {
                gifImage = GifImage.b(bitmap.nativePointer(), bitmap.size(), config);
            }

            // build gets the encoded image's source and the decode settings along with the decoded
            // image, and its return value is the result.
            return AnimatedImageBuilder.build(encodedImage.source, config, gifImage);
        } finally {
            bitmapRef.close();
        }
    }
}
}
