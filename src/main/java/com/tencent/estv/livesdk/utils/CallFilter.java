/*
 * Suppresses a call when the same key was seen less than one second earlier, keeping the last time
 * for each key in a static map.
 */
package com.tencent.estv.livesdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class CallFilter {
    private static final int CALL_DURATION = 1000;

    /**
     * Gains one entry per distinct key and is never pruned.
     */
    private static final Map<String, Long> mTimeMap = new HashMap<String, Long>();

    /**
     * function：过滤重复调用，同一个调用1s内的调用次数不能大于1
     * @param callKey 调用参数对应的键值
     * @return true:过滤，false：不过滤
     */
    public static boolean isFilter(final String callKey) {
        Long preTime = mTimeMap.get(callKey);
        long currentTime = SystemClock.elapsedRealtime();
        // Example: calls with one key at 0, 600 and 1 200 ms: the first passes, and the next two
        // are filtered because each gap is 600 < 1 000.
        boolean result = preTime != null && (currentTime - preTime < CALL_DURATION);
        // The time is stored even when the call is filtered, so the one-second window restarts
        // with every call.
        mTimeMap.put(callKey, currentTime);
        return result;
    }

}
