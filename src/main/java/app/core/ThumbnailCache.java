/*
 * Keeps thumbnails for the history list in a cache subdirectory and names each file by a hash of
 * its source URL. cacheThumbnail checks its inputs and derives the target through
 * getThumbnailFile. Only when no non-empty file exists there does it hand the temporary file and
 * target to a PostedJob on the shared single-thread executor.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对历史列表的缩略图文件进行持久化缓存
 */
public abstract class ThumbnailCache {

    /**
     * A single worker thread, so queued thumbnail jobs run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Maps a URL to a stable path: SHA-256 of its UTF-8 bytes gives 32 bytes, which become 64
     * lowercase hex characters plus ".image", so the same URL always yields the same file. The
     * directory is created on demand, and a null URL throws.
     */
    public static File getThumbnailFile(Context context, String sourceUrl) {
        File baseDir = context.getCacheDir();
        File thumbnailDir = new File(baseDir, "history_thumbnails");
        if (!thumbnailDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            thumbnailDir.mkdirs();
        }

        String fileHash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(sourceUrl.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder(2 * hash.length);
            for (byte b : hash) {
                String hex = String.format("%02x", b & 0xff);
                hexString.append(hex);
            }
            fileHash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so its absence is treated
            // as unrecoverable.
            throw new IllegalStateException(e);
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append(fileHash).append(".image");
        return new File(thumbnailDir, fileName.toString());
    }

    public static void cacheThumbnail(Context context, File tmpFile, String sourceUrl) {
        if (context == null || TextUtils.isEmpty(sourceUrl)) {
            return;
        }
        if (tmpFile == null || !tmpFile.isFile() || tmpFile.length() == 0L) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        File saveFile = getThumbnailFile(applicationContext, sourceUrl);
        // Scheduling is skipped when a non-empty thumbnail already exists at the target path.
        if (!saveFile.isFile() || saveFile.length() <= 0) {
            PostedJob writeFileTask = new PostedJob(tmpFile, 5, saveFile);
            executor.execute(writeFileTask);
        }
    }
}
