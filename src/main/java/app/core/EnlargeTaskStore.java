/*
 * Persists image-enlarge tasks as a JSON array in private SharedPreferences and keeps local copies
 * of their source images in an app-private payload directory. copyToPayloads copies a content URI
 * into that directory and returns a file URI, which tasks reference through file_uri. loadTasks
 * parses the stored list and then prunes unreferenced payloads older than a day. updateTaskResult
 * and markTaskProcessing each read the whole list, change the first task with a matching tid, and
 * write the whole list back through saveTasks. Every method that reads or writes the list is
 * static synchronized on the class, so these read-modify-write cycles run one at a time.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EnlargeTaskStore {

    private static final String PREF_NAME = "enlarge_task_store";
    private static final String KEY_TASKS = "tasks";
    private static final String PAYLOAD_DIR = "enlarge_payloads";
    /**
     * Payload files older than this (24 h) that no stored task references are deleted by
     * deleteStalePayloads.
     */
    private static final long STALE_TIMEOUT_MS = 24 * 60 * 60 * 1000L;

    /**
     * Wipes both stores: commit removes the list synchronously, then the directory's contents are
     * deleted, then the emptied directory itself, because deleteRecursively only removes children.
     */
    public static synchronized void clearPayloads(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_TASKS)
                .commit();
        File dir = new File(context.getFilesDir(), PAYLOAD_DIR);
        deleteRecursively(dir);
        dir.delete();
    }

    /**
     * Returns a file URI for the copy, or null when source or tid is null, the directory can't be
     * created, the source can't be opened, or any read, write or rename fails. The file name is
     * the tid plus an extension.
     */
    public static Uri copyToPayloads(FendaNexApplication app, Uri source, String tid, String originalName, String mimeType) {
        if (source == null || tid == null) return null;
        File dir = new File(app.getFilesDir(), PAYLOAD_DIR);
        if (!dir.exists() && !dir.mkdirs()) return null;

        String ext = "";
        // For image MIME types the platform map supplies the extension, with a fixed table for
        // common types when the map has none; the result is lowercased and given a leading dot.
        if (!TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("image/")) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (TextUtils.isEmpty(ext)) {
                if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) ext = "jpg";
                else if ("image/png".equalsIgnoreCase(mimeType)) ext = "png";
                else if ("image/gif".equalsIgnoreCase(mimeType)) ext = "gif";
                else if ("image/webp".equalsIgnoreCase(mimeType)) ext = "webp";
            }
            ext = !TextUtils.isEmpty(ext) ? "." + ext.toLowerCase() : "";
        } else {
            ext = "";
        }
        // Fall back to the original file name's extension when the MIME type gives none
        if (TextUtils.isEmpty(ext) && originalName != null) {
            int dot = originalName.lastIndexOf('.');
            // Accepts only short suffixes made of lowercase letters and digits. For "photo.JPEG",
            // dot is 5 and 10 - 5 = 5 ≤ 10, so ".jpeg" is used; "a.tar.gz" yields ".gz"; a name
            // with no dot leaves the file without an extension.
            if (dot >= 0 && originalName.length() - dot <= 10) {
                String suffix = originalName.substring(dot).toLowerCase();
                if (suffix.matches("\\.[a-z0-9]+")) ext = suffix;
                else ext = "";
            }
        }
        File target = new File(dir, tid + ext);
        // Data goes to a sibling .tmp file first, so the target name only appears once the copy is
        // complete.
        File tmp = new File(dir, tid + ext + ".tmp");

        try (InputStream in = app.getContentResolver().openInputStream(source);
             FileOutputStream out = new FileOutputStream(tmp)) {
            if (in == null) return null;
            byte[] buf = new byte[32 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            // Forces the bytes to storage before the rename exposes the file under its final name.
            out.getFD().sync();
            if (tmp.renameTo(target)) return Uri.fromFile(target);
        } catch (IOException ignored) {
        } finally {
            // On every failure path, including a null input stream and a failed rename, this
            // removes the partial .tmp file; after a successful rename the .tmp no longer exists.
            if (tmp.exists() && !tmp.equals(target)) tmp.delete();
        }
        return null;
    }

    /**
     * Deletes everything beneath the given directory, depth first so subdirectories are empty when
     * deleted, but leaves the directory itself; for a plain file or an unreadable directory
     * listFiles gives null and nothing happens.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteRecursively(child);
                child.delete();
            }
        }
    }

    /**
     * Deletes a task's local copy only when its URI is a file URI whose parent directory is named
     * enlarge_payloads, so URIs pointing anywhere else are left untouched.
     */
    public static void deletePayload(EnlargeConfig config) {
        if (config == null || config.file_uri == null || !"file".equals(config.file_uri.getScheme())) return;
        File file = new File(config.file_uri.getPath());
        File parent = file.getParentFile();
        if (parent != null && PAYLOAD_DIR.equals(parent.getName())) file.delete();
    }

    /**
     * Returns an empty list when nothing is stored and skips entries that aren't JSON objects. If
     * the stored JSON can't be parsed, the key is removed asynchronously with apply, and any tasks
     * read before the error are still returned.
     */
    public static synchronized ArrayList<EnlargeConfig> loadTasks(FendaNexApplication app) {
        ArrayList<EnlargeConfig> list = new ArrayList<>();
        String raw = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_TASKS, null);
        if (raw == null) return list;
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) list.add(fromJson(item));
            }
        } catch (Exception e) {
            app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TASKS).apply();
        }
        // Only reached when a list was stored; with nothing stored, the early return above skips
        // pruning.
        deleteStalePayloads(app, list);
        return list;
    }

    /**
     * Deletes each file in the payload directory whose path matches no task's file URI and whose
     * modification time is more than STALE_TIMEOUT_MS old. Recently written files survive even
     * when unreferenced, such as a fresh copy that is not yet in the stored list.
     */
    public static void deleteStalePayloads(FendaNexApplication app, ArrayList<EnlargeConfig> tasks) {
        File dir = new File(app.getFilesDir(), PAYLOAD_DIR);
        File[] files = dir.listFiles();
        if (files == null) return;
        HashSet<String> keep = new HashSet<>();
        for (EnlargeConfig task : tasks) {
            // Paths from Uri.fromFile under getFilesDir are absolute, so they compare directly
            // with getAbsolutePath below.
            if (task.file_uri != null && "file".equals(task.file_uri.getScheme())) keep.add(task.file_uri.getPath());
        }
        long cutoff = System.currentTimeMillis() - STALE_TIMEOUT_MS;
        for (File file : files) {
            if (!keep.contains(file.getAbsolutePath()) && file.lastModified() < cutoff) file.delete();
        }
    }

    /**
     * For the first task whose tid equals oldTid, sets status to "process" and stores newFid on
     * success, or sets status to "error" on failure. The list is saved even when no task matches.
     */
    public static synchronized void updateTaskResult(FendaNexApplication app, String oldTid, String newFid, boolean success) {
        List<EnlargeConfig> tasks = loadTasks(app);
        for (EnlargeConfig task : tasks) {
            if (TextUtils.equals(task.tid, oldTid)) {
                if (success) task.fid = newFid;
                task.status = success ? "process" : "error";
                break;
            }
        }
        saveTasks(app, tasks);
    }

    /**
     * Records input and storage and marks the first task with this tid as "process"; like
     * updateTaskResult, it rewrites the full list.
     */
    public static synchronized void markTaskProcessing(FendaNexApplication app, String tid, String input, String storage) {
        List<EnlargeConfig> tasks = loadTasks(app);
        for (EnlargeConfig task : tasks) {
            if (TextUtils.equals(task.tid, tid)) {
                task.input = input;
                task.storage = storage;
                task.status = "process";
                break;
            }
        }
        saveTasks(app, tasks);
    }

    /**
     * Every task is converted before anything is written, and a conversion exception returns
     * without writing, so the stored list is replaced whole or not at all; commit writes
     * synchronously.
     */
    public static synchronized void saveTasks(Context context, List<EnlargeConfig> tasks) {
        JSONArray array = new JSONArray();
        try {
            for (EnlargeConfig task : tasks) {
                array.put(toJson(task));
            }
        } catch (Exception e) {
            return;
        }
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TASKS, array.toString())
                .commit();
    }

    /**
     * JSONObject.put drops the key for a null String field, and fromJson reads a missing key back
     * as null; file_uri is written as an explicit JSON null instead.
     */
    private static JSONObject toJson(EnlargeConfig task) throws Exception {
        JSONObject object = new JSONObject();
        object.put("x2", task.x2);
        object.put("style", task.style);
        object.put("noise", task.noise);
        object.put("output_format", task.output_format);
        object.put("file_name", task.file_name);
        object.put("files_size", task.files_size);
        object.put("file_height", task.file_height);
        object.put("file_width", task.file_width);
        object.put("input", task.input);
        object.put("storage", task.storage);
        object.put("file_path", task.file_path);
        object.put("file_uri", task.file_uri == null ? JSONObject.NULL : task.file_uri.toString());
        object.put("file_mime_type", task.file_mime_type);
        object.put("fid", task.fid);
        object.put("status", task.status);
        object.put("tid", task.tid);
        object.put("image_url", task.image_url);
        object.put("progress", task.progress);
        object.put("is_over_limit", task.isOverLimit);
        object.put("enlarge_file_size", task.enlargeFileSize);
        return object;
    }

    /**
     * Missing keys fall back to null for strings, 0 for ints, false for booleans, and "default"
     * for output_format.
     */
    private static EnlargeConfig fromJson(JSONObject object) {
        EnlargeConfig task = new EnlargeConfig();
        task.x2 = object.optInt("x2");
        task.style = object.optString("style", null);
        task.noise = object.optInt("noise");
        task.output_format = object.optString("output_format", "default");
        task.file_name = object.optString("file_name", null);
        task.files_size = (float) object.optDouble("files_size");
        task.file_height = object.optInt("file_height");
        task.file_width = object.optInt("file_width");
        task.input = object.optString("input", null);
        task.storage = object.optString("storage", null);
        task.file_path = object.optString("file_path", null);
        String uri = object.optString("file_uri", null);
        // optString returns a stored JSON null as the text "null", so that string is treated as no
        // URI.
        task.file_uri = uri == null || "null".equals(uri) ? null : Uri.parse(uri);
        task.file_mime_type = object.optString("file_mime_type", null);
        task.fid = object.optString("fid", null);
        task.status = object.optString("status", null);
        task.tid = object.optString("tid", null);
        task.image_url = object.optString("image_url", null);
        task.progress = object.optInt("progress");
        task.isOverLimit = object.optBoolean("is_over_limit");
        task.enlargeFileSize = (float) object.optDouble("enlarge_file_size");
        return task;
    }
}
