/*
 * Lazily captures file-system statistics for the data directory and the external storage
 * directory, guarded so the work runs at most once per instance.
 */
package storage;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import util.Errors;

public final class StorageStats {
    public static StorageStats instance = null;
    /**
     * Returns null for a null or missing directory, or when StatFs rejects the path with
     * IllegalArgumentException. An existing StatFs is re-pointed with restat rather than replaced,
     * and any other Throwable goes through Errors.rethrow.
     */
    public static StatFs createStatFs(StatFs stats, File directory) {
        if (directory == null || !directory.exists()) {
            return null;
        }
        try {
            if (stats == null) {
                return new StatFs(directory.getAbsolutePath());
            }
            stats.restat(directory.getAbsolutePath());
            return stats;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Throwable t) {
            throw Errors.rethrow(t);
        }
    }

    public volatile StatFs dataStat = null;
    public volatile StatFs externalStat = null;
    public volatile File dataDirectory;
    public volatile File externalDirectory;
    public volatile boolean initialized = false;
    public long lastRefreshTime;
    public final ReentrantLock lock = new ReentrantLock();

    public final void refresh() {
        // Once initialized is true, this returns at once, so later calls never re-read the stats.
        if (this.initialized) {
            return;
        }

        this.lock.lock();
        try {
            if (!this.initialized) {
                this.dataDirectory = Environment.getDataDirectory();
                this.externalDirectory = Environment.getExternalStorageDirectory();
                this.dataStat = createStatFs(this.dataStat, this.dataDirectory);
                this.externalStat = createStatFs(this.externalStat, this.externalDirectory);
                this.lastRefreshTime = SystemClock.uptimeMillis();
                // Set last: lastRefreshTime is not volatile, but writing it before the volatile
                // flag makes it visible to any thread that then sees initialized as true.
                this.initialized = true;
            }
        } finally {
            this.lock.unlock();
        }
    }
}
