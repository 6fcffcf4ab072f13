/*
 * Turns each content Uri into an EnlargeConfig for the task list. For every Uri it queries display
 * name and size, resolves the MIME type, and copies the content into payload storage under a fresh
 * random tid. It then reads the image bounds from the copy and applies
 * EnlargePresenter.checkOverLimit. A Uri whose copy returns null is skipped, so the returned list
 * can be shorter than the input. The cursor is closed whether a Uri's step completes or throws.
 */
package app.enlarge;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.core.EnlargeConfigLoader;
import app.core.EnlargeTaskStore;
import app.core.UploadUtils;

public final class UriConfigLoader implements Callable {

    public final EnlargePresenter presenter;
    /**
     * Raw list whose elements are cast to Uri in call.
     */
    public final ArrayList uris;

    public UriConfigLoader(EnlargePresenter presenter, ArrayList uris) {
        this.presenter = presenter;
        this.uris = uris;
    }

    @Override
    public final Object call() {
        ArrayList configs = new ArrayList();
        Iterator it = this.uris.iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            Cursor cursor = null;
            EnlargeConfig result = null;
            try {
                ContentResolver contentResolver = FendaNexApplication.getInstance().getContentResolver();
                // Only name and size are requested. A null cursor or an empty result takes the
                // else branch, which uses the fixed name "image".
                cursor = contentResolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                String fileName = "image";
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex("_display_name");
                    int sizeColumn = cursor.getColumnIndex("_size");
                    // A missing column leaves the name null, and that null is what resolveMimeType
                    // receives.
                    String displayName = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                    String mimeType = UploadUtils.resolveMimeType(FendaNexApplication.getInstance(), uri, displayName);
                    // Stays 0 when the column is absent or null. It is provisional and is replaced
                    // by the copied file's length once copying succeeds.
                    long reportedSize = 0;
                    if (sizeColumn >= 0 && !cursor.isNull(sizeColumn)) {
                        reportedSize = cursor.getLong(sizeColumn);
                    }
                    EnlargeConfig config = new EnlargeConfig();
                    // Defaults are loaded into each new config before the file fields overwrite
                    // their part.
                    EnlargeConfigLoader.loadConfig(FendaNexApplication.getInstance(), config);
                    if (!TextUtils.isEmpty(displayName)) {
                        // Keeps the text after the last slash, so "a/b/photo.jpg" becomes
                        // "photo.jpg". A name without a slash is unchanged because lastIndexOf
                        // gives -1 and substring starts at 0.
                        fileName = displayName.substring(displayName.lastIndexOf("/") + 1);
                    }
                    config.file_name = fileName;
                    config.file_mime_type = mimeType;
                    // Dimensions start at 0 and stay 0 if the stream cannot be opened, so
                    // checkOverLimit then has only the size to test.
                    config.file_height = 0;
                    config.file_width = 0;
                    config.files_size = (float) reportedSize;
                    // The random tid names the payload copy and is the key that
                    // EnlargeResultConsumer matches results on.
                    config.tid = UUID.randomUUID().toString();
                    config.file_uri = EnlargeTaskStore.copyToPayloads(FendaNexApplication.getInstance(), uri, config.tid, config.file_name, mimeType);
                    // A null uri from copyToPayloads leaves result null, so this Uri adds nothing
                    // to the list.
                    if (config.file_uri != null) {
                        config.file_path = config.file_uri.getPath();
                        // The length of the local copy replaces the size the provider reported.
                        config.files_size = new File(config.file_path).length();
                        try {
                            InputStream stream = contentResolver.openInputStream(config.file_uri);
                            if (stream != null) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // With inJustDecodeBounds set, only the header is read to fill
                                    // outWidth and outHeight, and no pixels are allocated.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(stream, null, options);
                                    config.file_height = options.outHeight;
                                    config.file_width = options.outWidth;
                                } catch (Throwable th) {
                                    try {
                                        stream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                            }
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EnlargePresenter.checkOverLimit(config);
                        result = config;
                    }
                } else {
                    // Used when the query yields no row. The name is fixed as "image" and the size
                    // comes only from the copied file.
                    EnlargeConfig config = new EnlargeConfig();
                    EnlargeConfigLoader.loadConfig(FendaNexApplication.getInstance(), config);
                    config.file_name = "image";
                    // The MIME type is resolved from the fixed name "image" rather than from a
                    // display name.
                    String mimeType = UploadUtils.resolveMimeType(FendaNexApplication.getInstance(), uri, config.file_name);
                    config.file_mime_type = mimeType;
                    config.tid = UUID.randomUUID().toString();
                    config.file_uri = EnlargeTaskStore.copyToPayloads(FendaNexApplication.getInstance(), uri, config.tid, config.file_name, mimeType);
                    if (config.file_uri != null) {
                        config.file_path = config.file_uri.getPath();
                        config.files_size = new File(config.file_path).length();
                        try {
                            InputStream stream = contentResolver.openInputStream(config.file_uri);
                            if (stream != null) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(stream, null, options);
                                    config.file_height = options.outHeight;
                                    config.file_width = options.outWidth;
                                } catch (Throwable th) {
                                    try {
                                        stream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                            }
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EnlargePresenter.checkOverLimit(config);
                        result = config;
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            // Only configs whose payload copy succeeded are added.
            if (result != null) {
                configs.add(result);
            }
        }
        return configs;
    }
}
