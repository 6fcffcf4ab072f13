/*
 * Provides one lazily created, process-wide dispatcher. getInstance checks the volatile instance
 * field without locking, then checks it again under the class lock before building it with mode 0.
 * Mode 0 in turn creates a nested mode-1 dispatcher as its lock.
 */
package app.executor;

import com.android.billingclient.api.q_2;

import java.util.concurrent.Executors;

public final class TaskDispatcher extends q_2 {
    public static volatile TaskDispatcher instance;
    public final Object lock;

    public TaskDispatcher(int mode) {
        super();
        // Any mode other than 1 stores a nested mode-1 dispatcher as lock, so only mode 1 ends
        // with a plain Object there.
        if (mode != 1) {
            this.lock = new TaskDispatcher(1);
            return;
        }
        this.lock = new Object();
        Executors.newFixedThreadPool(4, new TaskThreadFactory());
    }

    public static TaskDispatcher getInstance() {
        TaskDispatcher current = instance;
        if (current != null) {
            return current;
        }
        synchronized (TaskDispatcher.class) {
            TaskDispatcher existing = instance;
            if (existing != null) {
                return existing;
            }
            TaskDispatcher created = new TaskDispatcher(0);
            instance = created;
            return created;
        }
    }
}
