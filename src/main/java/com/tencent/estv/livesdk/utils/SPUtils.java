/*
 * Static helpers that read and write single values in one private SharedPreferences file. Every
 * write uses commit. The String, long and boolean savers, and the int saver when asked, hand the
 * write to ThreadPoolManager instead of running it on the caller's thread. All reads run on the
 * caller's thread and fall back to empty, 0 or false. SPGetAdultLimit decodes one stored string
 * into a limit for the current day and account.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.estv.livesdk.pluginproc.InitData;

import java.text.SimpleDateFormat;

/**
 * All values live in one preferences file named by SPTAG.
 */
public class SPUtils {
    /**
     * Key under which SPGetAdultLimit expects a "date;openId;limit" string; it is public and
     * non-final, so reassigning it changes which entry is read.
     */
    public static String ANTI_ADDICTION_POP_LIMIT = "anti_addiction_pop_limit";
    /**
     * Every method opens the file by this value at call time, so changing it at runtime moves all
     * later reads and writes to another file.
     */
    public static String SPTAG = "ShadowPlugin_shadow-app_live_file";
    private static final String TAG = "SPUtils";

    public SPUtils() {
    }

    /**
     * Returns before the write happens, so a read issued right after may still see the old value;
     * errors inside the task are only printed.
     */
    public static void SPSaveString(final Context context, final String key, final String value) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            public void run() {
                try {
                    SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSP.edit();
                    editor.putString(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same write as SPSaveString but on the calling thread, so commit has finished when this
     * returns.
     */
    public static void SPSaveStringInMain(final Context context, final String key, final String value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSP.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String SPGetString(Context context, String key) {
        return SPGetString(context, key, "");
    }

    /**
     * Reads are not wrapped in try, so a null context throws to the caller.
     */
    public static String SPGetString(Context context, String key, String defaultValue) {
        SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return mSP.getString(key, defaultValue);
    }

    /**
     * Unlike the String, long and boolean savers, this short form writes synchronously, because it
     * passes threadSave false.
     */
    public static void SPSaveInt(Context context, String key, int value) {
        SPSaveInt(context, key, value, false);
    }

    /**
     * threadSave true hands SPSaveIntNoThread to ThreadPoolManager; false runs it at once on this
     * thread.
     */
    public static void SPSaveInt(final Context context, final String key, final int value, boolean threadSave) {
        if (threadSave) {
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                public void run() {
                    SPUtils.SPSaveIntNoThread(context, key, value);
                }
            });
        } else {
            SPSaveIntNoThread(context, key, value);
        }

    }

    public static void SPSaveIntNoThread(Context context, String key, int value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSP.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int SPGetInt(Context context, String key) {
        return SPGetInt(context, key, 0);
    }

    public static int SPGetInt(Context context, String key, int defaultValue) {
        SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return mSP.getInt(key, defaultValue);
    }

    public static void SPSaveLong(final Context context, final String key, final long value) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            public void run() {
                try {
                    SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSP.edit();
                    editor.putLong(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static long SPGetLong(Context context, String key) {
        return SPGetLong(context, key, 0L);
    }

    public static long SPGetLong(Context context, String key, long defaultValue) {
        SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return mSP.getLong(key, defaultValue);
    }

    public static void SPSaveBool(final Context context, final String key, final boolean value) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            public void run() {
                try {
                    SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSP.edit();
                    editor.putBoolean(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static boolean SPGetBool(Context context, String key) {
        return SPGetBool(context, key, false);
    }

    public static boolean SPGetBool(Context context, String key, boolean defaultValue) {
        SharedPreferences mSP = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return mSP.getBoolean(key, defaultValue);
    }

    /**
     * Returns the stored limit only when three conditions hold: the entry has exactly three
     * ';'-separated parts, its first part equals today's date formatted as yyyy-MM-dd in the
     * default time zone, and its second part equals the current openId in InitData. Example: an
     * entry holding today's date, "abc" and "5", with current openId "abc", returns 5. A stale
     * date, another openId, a wrong part count or a non-numeric limit gives 0.
     */
    public static int SPGetAdultLimit(Context context) {
        int adultLimit = 0;
        try {
            String adultLimitObject = SPGetString(context, ANTI_ADDICTION_POP_LIMIT);
            L.d(TAG, "adultLimit：" + adultLimitObject);
            if (!TextUtils.isEmpty(adultLimitObject)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String curDateStr = formatter.format(System.currentTimeMillis());

                String adultStrs[] = adultLimitObject.split(";");
                if (adultStrs != null && adultStrs.length == 3) {
                    String date = adultStrs[0];
                    if (curDateStr.equals(date)) {
                        String openId = adultStrs[1];
                        // A null init bean or openId throws here, and the empty catch swallows it,
                        // leaving 0.
                        if (InitData.getInstance().initParamBean.openId.equals(openId)) {
                            adultLimit = Integer.parseInt(adultStrs[2]);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return adultLimit;
    }
}
