/*
 * Runs delayed tasks on one background thread named EST_HANDLER, started when the class loads, so
 * queued tasks run one after another off the main thread.
 */
package com.tencent.estv.livesdk.gameproc;

import android.os.Handler;
import android.os.HandlerThread;

public class Delayer {
    private final static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("EST_HANDLER");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void doDelay(long millis, Runnable runnable) {
        handler.postDelayed(runnable, millis);
    }
}
