/*
 * Init-flow step that starts a crash reporter through reflection. It parses the appConfig JSON and
 * picks the bugly id whose bundle id matches the app's package name, either the game bundle or the
 * tiyan bundle. When an id is found, it loads the CrashSight reporter class if crashSightUrl is
 * set, or the Bugly class otherwise. Every failure is logged or printed, and dispatcher.next()
 * runs in all cases.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

public class InitBuglyTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_InitBugly";
    private Context mContext;

    public InitBuglyTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        try {
            // appConfig must be JSON object text. Null or malformed input throws into the catch
            // below, which skips the crash reporter but still advances the flow.
            JSONObject json = new JSONObject(data.appConfig);
            String gameBundleId = json.optString("game_bundle_id");
            String tiyanBundleId = json.optString("tiyan_bundle_id");

            String buglyId = null;
            // If neither bundle id matches, buglyId stays null. optString returns "" for a missing
            // key, so a missing id also skips init.
            String currentBundle = mContext.getPackageName();
            if (TextUtils.equals(currentBundle, gameBundleId)) {
                buglyId = json.optString("game_bugly_id");
            } else if (TextUtils.equals(currentBundle, tiyanBundleId)) {
                buglyId = json.optString("tiyan_bugly_id");
            }
            String crashSightUrl = json.optString("crashSightUrl");
            if (StringUtils.isNotEmpty(buglyId)) {
                // isDebug is a string flag, and only the exact value "1" turns debug on.
                initSDK(buglyId, crashSightUrl, TextUtils.equals(data.initParamBean.isDebug, "1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dispatcher.next();
    }

    /**
     * 初始化SDK
     */
    private void initSDK(final String buglyId, String crashSightUrl, boolean isDebug) {
        L.d(TAG, "initSDK: buglyId = " + buglyId + ",crashSightUrl = " + crashSightUrl);
        // A non-empty crashSightUrl selects the CrashSight path, and an empty one selects Bugly.
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(buglyId, crashSightUrl, isDebug);
        } else {
            invokeBuglySDK(buglyId, isDebug);
        }
    }

    /**
     * 通过反射初始化Bugly
     */
    private void invokeBuglySDK(String buglyID, boolean debuggable) {
        try {
            Class<?> crashReport = getCrashReport(false);
            if (crashReport != null) {
                L.d(TAG, "CrashReport is :" + crashReport);
                crashReport.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class)
                        .invoke(null, mContext, buglyID, debuggable);
                L.d(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }

    private void invokeCrashSightSDK(String buglyID, String crashSightUrl, boolean debuggable) {
        try {
            Class<?> crashReport = getCrashReport(true);
            if (crashReport != null) {
                L.d(TAG, "CrashReport is :" + crashReport);
                // setServerUrl runs before initCrashReport. If the loaded class lacks either
                // method, the reflection exception is caught and logged, and the reporter is not
                // initialised.
                crashReport.getDeclaredMethod("setServerUrl", String.class).invoke(null, crashSightUrl);
                crashReport.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class)
                        .invoke(null, mContext, buglyID, debuggable);
                L.d(TAG, "invokeCrashSightSDK初始化成功");
            }
        } catch (Exception e) {
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }

    /**
     * Lookup order is the CrashSight class (only when asked), then the two Bugly class names. The
     * first class found wins, and null is returned when none is on the classpath.
     */
    private Class<?> getCrashReport(boolean isCrashSight) {
        Class<?> ret = null;
        if (isCrashSight) {
            ret = classForName("com.uqm.crashsight.crashreport.CrashReport");
        }
        if (ret == null) {
            ret = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (ret == null) {
            ret = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }
        return ret;
    }

    private Class<?> classForName(String clsName) {
        Class<?> ret = null;
        try {
            // Class.forName also runs the class's static initialisers the first time it is found.
            ret = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            L.d(TAG, clsName + " not found");
        }
        return ret;
    }
}
