/*
 * Lazily created singleton, built by the holder class on the first getInstance, around a cached
 * pool that adds threads as needed and reuses idle ones; the pool is never shut down.
 */
package com.tencent.estv.livesdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    public void executeRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    private static class Holder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }
}
