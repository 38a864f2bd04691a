/*
 * Shares one cached thread pool and one main-looper Handler across all callers. The holder class
 * builds both lazily on first access, and class initialization ensures each is created only once.
 */
package com.tencent.estv.host.flowTaskLib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeneralExecutor {
    public static ExecutorService executor() {
        return ExecutorHolder.INSTANCE;
    }

    public static Handler mainHandler() {
        return ExecutorHolder.HANDLER;
    }

    private static class ExecutorHolder {
        private static final ExecutorService INSTANCE = Executors.newCachedThreadPool();
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }
}
