// Stand-in for the runtime's thread pool: one background thread.
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool sSelf = new ThreadPool();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThreadPool");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPool self() {
        return sSelf;
    }

    public void addThreadTask(Runnable r) {
        mExecutor.execute(r);
    }
}
