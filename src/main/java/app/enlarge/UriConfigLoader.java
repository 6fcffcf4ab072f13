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

/**
 * Turns picked content URIs into EnlargeConfig entries, using provider queries and file copies.
 * The result keeps input order, but a URI whose copy returns null is dropped.
 */
public final class UriConfigLoader implements Callable {

    public final EnlargePresenter presenter;
    public final ArrayList uris;

    public UriConfigLoader(EnlargePresenter enlargePresenter, ArrayList arrayList) {
        this.presenter = enlargePresenter;
        this.uris = arrayList;
    }

    @Override
    public final Object call() {
        ArrayList arrayList = this.uris;
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            Cursor cursor = null;
            EnlargeConfig enlargeConfig = null;
            try {
                ContentResolver contentResolver = FendaNexApplication.getInstance().getContentResolver();
                // Only the display name and size are asked for. Either column may be absent.
                cursor = contentResolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                String fileName = "image";
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    int columnIndex2 = cursor.getColumnIndex("_size");
                    String string = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    String resolveMimeType = UploadUtils.resolveMimeType(FendaNexApplication.getInstance(), uri, string);
                    // Size stays 0 when the column is missing or null. It is replaced by the
                    // copied file's length once the copy succeeds.
                    long j = 0;
                    if (columnIndex2 >= 0 && !cursor.isNull(columnIndex2)) {
                        j = cursor.getLong(columnIndex2);
                    }
                    EnlargeConfig enlargeConfig2 = new EnlargeConfig();
                    EnlargeConfigLoader.loadConfig(FendaNexApplication.getInstance(), enlargeConfig2);
                    if (!TextUtils.isEmpty(string)) {
                        // Keeps only the part after the last "/", so "a/b/c.jpg" becomes "c.jpg".
                        // A name with no slash is kept whole.
                        fileName = string.substring(string.lastIndexOf("/") + 1);
                    }
                    enlargeConfig2.file_name = fileName;
                    enlargeConfig2.file_mime_type = resolveMimeType;
                    enlargeConfig2.file_height = 0;
                    enlargeConfig2.file_width = 0;
                    enlargeConfig2.files_size = (float) j;
                    // The tid must exist before the copy, because the copy is keyed by it.
                    enlargeConfig2.tid = UUID.randomUUID().toString();
                    enlargeConfig2.file_uri = EnlargeTaskStore.copyToPayloads(FendaNexApplication.getInstance(), uri, enlargeConfig2.tid, enlargeConfig2.file_name, resolveMimeType);
                    if (enlargeConfig2.file_uri != null) {
                        enlargeConfig2.file_path = enlargeConfig2.file_uri.getPath();
                        enlargeConfig2.files_size = new File(enlargeConfig2.file_path).length();
                        try {
                            InputStream openInputStream = contentResolver.openInputStream(enlargeConfig2.file_uri);
                            if (openInputStream != null) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Reads only the dimensions, without allocating pixels. If the
                                    // stream can't be opened, width and height stay 0.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(openInputStream, null, options);
                                    enlargeConfig2.file_height = options.outHeight;
                                    enlargeConfig2.file_width = options.outWidth;
                                } catch (Throwable th) {
                                    // Closes the stream on failure and keeps any close error as
                                    // suppressed, as try-with-resources would.
                                    try {
                                        openInputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                            }
                            if (openInputStream != null) {
                                openInputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the real size and dimensions are known, because the limit
                        // check reads all three.
                        EnlargePresenter.checkOverLimit(enlargeConfig2);
                        enlargeConfig = enlargeConfig2;
                    }
                } else {
                    // With no provider row, the same steps run with the name "image" and no
                    // reported size.
                    EnlargeConfig enlargeConfig3 = new EnlargeConfig();
                    EnlargeConfigLoader.loadConfig(FendaNexApplication.getInstance(), enlargeConfig3);
                    enlargeConfig3.file_name = "image";
                    String resolveMimeType2 = UploadUtils.resolveMimeType(FendaNexApplication.getInstance(), uri, enlargeConfig3.file_name);
                    enlargeConfig3.file_mime_type = resolveMimeType2;
                    enlargeConfig3.tid = UUID.randomUUID().toString();
                    enlargeConfig3.file_uri = EnlargeTaskStore.copyToPayloads(FendaNexApplication.getInstance(), uri, enlargeConfig3.tid, enlargeConfig3.file_name, resolveMimeType2);
                    if (enlargeConfig3.file_uri != null) {
                        enlargeConfig3.file_path = enlargeConfig3.file_uri.getPath();
                        enlargeConfig3.files_size = new File(enlargeConfig3.file_path).length();
                        try {
                            InputStream openInputStream2 = contentResolver.openInputStream(enlargeConfig3.file_uri);
                            if (openInputStream2 != null) {
                                try {
                                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                                    options2.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(openInputStream2, null, options2);
                                    enlargeConfig3.file_height = options2.outHeight;
                                    enlargeConfig3.file_width = options2.outWidth;
                                } catch (Throwable th3) {
                                    try {
                                        openInputStream2.close();
                                    } catch (Throwable th4) {
                                        th3.addSuppressed(th4);
                                    }
                                    throw th3;
                                }
                            }
                            if (openInputStream2 != null) {
                                openInputStream2.close();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        EnlargePresenter.checkOverLimit(enlargeConfig3);
                        enlargeConfig = enlargeConfig3;
                    }
                }
            } catch (Throwable th5) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th5;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (enlargeConfig != null) {
                arrayList2.add(enlargeConfig);
            }
        }
        return arrayList2;
    }
}
