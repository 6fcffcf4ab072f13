/*
 * Receives download requests on the main thread through a Messenger and runs each one on a single
 * background thread, so downloads happen one at a time in arrival order. Each download streams the
 * HTTP body straight into openOutput and sends a progress message each time the whole percentage
 * changes. It always ends with exactly one final reply. openOutput and reply are static, so other
 * screens reuse the same save location and message format.
 */
package com.fendanex.ui.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.PermissionHelper;
import app.core.AppUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bound service that saves enlarged images. A what=1 message carries "img_url"; the image is
 * fetched with the app's shared client and saved under AppUtils.getSaveDirectory (through
 * MediaStore from API 29). Replies go to msg.replyTo: what=4 progress {img_url,
 * download_progress 0-100}, then 2 (saved) or 3 (failed) {img_url}.
 */
public class DownloadService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 1) {
                download(msg.getData().getString("img_url"), msg.replyTo);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Queued downloads that have not started are dropped here and never reply.
        executor.shutdownNow();
        super.onDestroy();
    }

    public void download(final String url, final Messenger replyTo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try (Response response = PermissionHelper.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx code or a missing body skips saving, so the final reply is 3.
                    if (response.isSuccessful() && body != null) {
                        // The last path segment excludes the query: a URL ending /a/x.png?s=1
                        // gives x.png.
                        String name = Uri.parse(url).getLastPathSegment();
                        if (TextUtils.isEmpty(name)) {
                            name = "fendanex_" + System.currentTimeMillis() + ".jpg";
                        }
                        // Only the type and subtype are kept, so image/png; charset=x becomes
                        // image/png; with no content type the value falls back to image/jpeg.
                        String mimeType = body.contentType() != null ? body.contentType().type() + "/" + body.contentType().subtype() : "image/jpeg";
                        // contentLength is -1 when the length is unknown, and every progress value
                        // is then 0.
                        long total = body.contentLength();
                        try (InputStream in = body.byteStream(); OutputStream out = openOutput(DownloadService.this, name, mimeType)) {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int lastProgress = -1;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                // long arithmetic keeps done * 100 from overflowing; with total
                                // 300000 and done 8192 this gives 2.
                                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                                // A message goes out only when the percentage changes, so there
                                // are at most 101 progress messages, or a single 0 when the length
                                // is unknown.
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    reply(replyTo, 4, url, progress);
                                }
                            }
                        }
                        // Set only after the inner try has closed the output, so a failed write or
                        // close leaves it false.
                        saved = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 2 with progress 100 on success, otherwise 3 with progress 0.
                reply(replyTo, saved ? 2 : 3, url, saved ? 100 : 0);
            }
        });
    }

    /** Pictures/fendanex: a MediaStore entry from API 29, a file in AppUtils.getSaveDirectory below. */
    public static OutputStream openOutput(Context context, String name, String mimeType) throws java.io.IOException {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "fendanex");
            // From API 29 no file path is used; the entry is created first and its stream is
            // opened by URI.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new java.io.IOException("MediaStore insert failed");
            }
            return context.getContentResolver().openOutputStream(uri);
        }
        // Below API 29 an existing file with the same name in that directory is overwritten.
        return new FileOutputStream(new File(AppUtils.getSaveDirectory(), name));
    }

    public static void reply(Messenger replyTo, int what, String url, int progress) {
        // Without a replyTo the download still runs; only the messages are dropped.
        if (replyTo == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("img_url", url);
            bundle.putInt("download_progress", progress);
            Message message = Message.obtain(null, what);
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
