/*
 * Detects whether the screen has a notch and estimates its height in pixels. It combines
 * brand-matched vendor probes with the DisplayCutout insets reported from API 28. Static fields
 * cache the results: mIsNotchScreen for the yes/no answer, mNotchScreenAreaHeight for the height
 * shared by getNotchScreenAreaHeight and GetNotchHeigth, and mNotchHeightAPI27, filled by the
 * attach listener. SetContext should run first, because most probes read mContext, and SetActivity
 * before the decor view attaches, because the cutout mode is set on mActivity's window.
 * GetNotchHeigth includes the API 28 height only if the listener has already fired when it first
 * runs, since its result is then cached.
 */
package com.jaltalio.mic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenAdapter {

    public static final String TAG = "NotchScreenAdapter";
    /**
     * Tri-state cache: -1 not yet checked, 0 no notch, 1 notch. isNotchScreen fills it once, and
     * the attach listener can later force it to 1.
     */
    private static int mIsNotchScreen = -1;
    /**
     * Stays -1 until the attach listener sees a cutout. It then holds the height of the first
     * bounding rect.
     */
    private static int mNotchHeightAPI27 = -1;
    /**
     * Filled lazily with Build.BRAND by the first brand check and reused by every later one.
     */
    private static String mDeviceInfo = "";
    /**
     * -1 until a height is computed; any non-negative value is returned unchanged by both height
     * getters.
     */
    private static int mNotchScreenAreaHeight = -1;
    /**
     * Needed for resources, the package manager and the class loader; probes that read it fail,
     * return false or return 0 while it is null.
     */
    private static Context mContext = null;
    /**
     * Only the window of this activity gets the short-edges cutout mode.
     */
    private static Activity mActivity = null;

    public static void SetContext(Context context) {
        mContext = context;
    }

    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Caches the framework status_bar_height dimen in pixels. The value stays -1 when there is no
     * context or no such resource, so the next call tries again.
     * GetNotchHeigth then keeps its own result, the largest notch height, in the same cache.
     */
    public static int getNotchScreenAreaHeight() {
        if (NotchScreenAdapter.mNotchScreenAreaHeight < 0) {
            if (mContext != null) {
                try {
                    int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        NotchScreenAdapter.mNotchScreenAreaHeight = mContext.getResources().getDimensionPixelSize(resourceId);
                        Log.d(TAG, "getNotchScreenAreaHeight mNotchScreenAreaHeight: " + NotchScreenAdapter.mNotchScreenAreaHeight);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                Log.e(TAG, "mContext == null");
            }
        }
        return NotchScreenAdapter.mNotchScreenAreaHeight;
    }

    /**
     * 判断是否是刘海屏
     */
    public static boolean isNotchScreen() {
        // Below KitKat the answer is false and nothing is cached, so no vendor probe runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        // The vendor checks short-circuit, so at most one whose brand matches does real work, and
        // the combined result is cached for all later calls.
        if (NotchScreenAdapter.mIsNotchScreen == -1) {
            boolean isNotch = false;

            if (isXiaoMiNotch() || isHuaWeiNotch() ||
                    isVivoNotch() || isOppoNotch() || isSamsungNotch()) {
                isNotch = true;
            }
            NotchScreenAdapter.mIsNotchScreen = isNotch ? 1 : 0;
        }
        return NotchScreenAdapter.mIsNotchScreen == 1;
    }

    /**
     * Returns the largest of the status bar height, the Huawei and Xiaomi vendor notch heights and
     * the API 28 cutout height. For example, status bar 72, Xiaomi 89 and cutout 0 gives 89.
     */
    public static int GetNotchHeigth() {
        // Any cached value is returned as is, including one stored earlier by
        // getNotchScreenAreaHeight, so the vendor and cutout heights are only compared the first
        // time the cache is empty.
        int returnHeight = mNotchScreenAreaHeight;
        if (returnHeight != -1) {
            Log.d(TAG, "GetNotChHeigth:" + mNotchScreenAreaHeight);
            return returnHeight;
        }

        // Without a context this stays -1, so any vendor height of 0 or more replaces it.
        int deviceHeight = getNotchScreenAreaHeight();

        // Each getNotchSizeInHuawei call reruns the brand check and the reflection, so a taller
        // value is fetched twice.
        if (deviceHeight < getNotchSizeInHuawei()) {
            deviceHeight = getNotchSizeInHuawei();
        }
        if (deviceHeight < getNotchSizeInXiaoMi()) {
            deviceHeight = getNotchSizeInXiaoMi();
        }
        // mNotchHeightAPI27 is -1 until the listener sees a cutout, so before that it never raises
        // the result.
        if (deviceHeight < mNotchHeightAPI27) {
            deviceHeight = mNotchHeightAPI27;
        }

        // Caching here means a cutout found after this first call is not reflected in later
        // results.
        returnHeight = mNotchScreenAreaHeight = deviceHeight;
        Log.d(TAG, "GetNotChHeigth first time:" + mNotchScreenAreaHeight);
        return returnHeight;
    }

    @SuppressLint("DefaultLocale")
    private static boolean CheckDeviceBrand(String _strBrand) {
        // The brand is read once; an empty Build.BRAND would make every later call read it again.
        if (mDeviceInfo == null || mDeviceInfo.isEmpty()) {
            mDeviceInfo = Build.BRAND;
            Log.d(TAG, "current device brand: " + mDeviceInfo);
        }
        // Case-insensitive substring match, so a brand "HONOR" matches "honor" and any brand
        // containing "vivo" counts as Vivo.
        return mDeviceInfo.toLowerCase().contains(_strBrand.toLowerCase());
    }

    private static boolean isHuawei() {
        return CheckDeviceBrand("Huawei") || CheckDeviceBrand("HONOR");
    }

    private static boolean isXiaoMi() {
        return CheckDeviceBrand("Xiaomi") || CheckDeviceBrand("Redmi");
    }

    private static boolean isSamsung() {
        return CheckDeviceBrand("samsung");
    }

    private static boolean isVivo() {
        return CheckDeviceBrand("vivo");
    }

    private static boolean isOppo() {
        return CheckDeviceBrand("oppo");
    }

    private static boolean isXiaoMiNotch() {
        if (!isXiaoMi()) {
            return false;
        }

        int notchFlag = 0;
        try {
            // android.os.SystemProperties is hidden, so it is reached through reflection; on
            // builds without it the catch leaves the flag at 0.
            @SuppressLint("PrivateApi") Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed to invoke is ignored; the boxed result is
            // turned into text and parsed back to an int with default 0.
            notchFlag = Integer.parseInt(String.valueOf(get.invoke(systemProperties, "ro.miui.notch", 0)));
            Log.d(TAG, "isXiaoMiNotch notchFlag=" + notchFlag);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "isXiaoMiNotch ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "isXiaoMiNotch NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "isXiaoMiNotch Exception: " + e.toString());
        }

        // Only the value 1 counts, so both a missing property and any failure give false.
        return notchFlag == 1;
    }

    private static boolean isHuaWeiNotch() {
        if (!isHuawei()) {
            return false;
        }

        boolean notchFlag = false;
        try {
            // The utility class exists only on vendor builds; elsewhere ClassNotFoundException is
            // logged and the flag stays false.
            @SuppressLint("PrivateApi") Class classHwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            @SuppressLint("SoonBlockedPrivateApi") Method get = classHwNotchSizeUtil.getMethod("hasNotchInScreen");

            notchFlag = Boolean.parseBoolean(String.valueOf(get.invoke(classHwNotchSizeUtil)));
            Log.d(TAG, "isHuaWeiNotch notchFlag=" + notchFlag);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "isHuaWeiNotch ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "isHuaWeiNotch NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "isHuaWeiNotch Exception: " + e.toString());
        } finally {
            // Returning from finally yields the current flag after any caught exception.
            return notchFlag;
        }
    }

    private static boolean isVivoNotch() {
        if (!isVivo()) {
            return false;
        }

        boolean notchFlag = false;
        try {
            @SuppressLint("PrivateApi") Class ftFeature = Class.forName("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);

            // The result is read as its string form, so anything other than "true" counts as no
            // notch.
            notchFlag = Boolean.parseBoolean(String.valueOf(get.invoke(ftFeature, 0x00000020)));
            Log.d(TAG, "isVivoNotch notchFlag=" + notchFlag);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreenAtVoio ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreenAtVoio NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreenAtVoio Exception: " + e.toString());
        } finally {
            return notchFlag;
        }
    }


    private static boolean isOppoNotch() {
        if (!isOppo()) {
            return false;
        }
        boolean notchFlag = false;

        // Without a context this returns false, and isNotchScreen then caches that as no notch.
        if (mContext != null) {
            // The answer comes from a system feature the device declares, not from the display
            // itself.
            notchFlag = mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else {
            Log.e(TAG, "mContext == null");
            return false;
        }

        Log.d(TAG, "isOppoNotch=" + notchFlag);
        return notchFlag;
    }

    private static boolean isSamsungNotch() {
        if (!isSamsung()) {
            return false;
        }
        boolean notchFlag = false;

        if (mContext != null) {

            try {
                Resources res = mContext.getResources();
                // Reads the framework cutout description string; a missing resource gives id 0 and
                // so a null spec.
                int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = (resourceId > 0) ? res.getString(resourceId) : null;
                // Any non-empty cutout spec counts as a notch, whatever its content.
                notchFlag = (spec != null && !spec.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "isSumsungNotch Exception: " + e.toString());
            }

        } else {
            Log.e(TAG, "mContext == null");
            return false;
        }

        return notchFlag;
    }

    @SuppressLint("NewApi")
    public static void CheckNotchScreenAboveAPI28(Activity activity) {
        // Skipped once a notch is already known, so a vendor-detected notch never registers the
        // listener or sets mNotchHeightAPI27.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && mIsNotchScreen != 1) {
            Log.i(TAG, "CheckNotchScreenAboveAPI27");

            // Insets are read from the decor view, and only after it has been attached to its
            // window.
            final View decorView = activity.getWindow().getDecorView();

            // This try covers only registering the listener; the callback runs later, outside it.
            try {
                Log.i(TAG, "windowInsetsObj!=null");
                //此时window insets可能还没有准备好，所以等view attach到window之后再获取
                decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @TargetApi(Build.VERSION_CODES.P)
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Cutout data lives in the root window insets; a null cutout means no
                        // notch and skips the display-mode change.
                        DisplayCutout displayCutout = v.getRootWindowInsets().getDisplayCutout();
                        if (displayCutout == null) {
                            return;
                        }
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() > 0) {
                            Log.i(TAG, "isNotchScreenAboveAPI27 true");
                            NotchScreenAdapter.mIsNotchScreen = 1;
                            // Uses only the first rect. The height is bottom minus top, taken as
                            // absolute, so top 0 and bottom 80 give 80.
                            NotchScreenAdapter.mNotchHeightAPI27 = Math.abs(rects.get(0).top - rects.get(0).bottom);
                            for (Rect r : rects) {
                                Log.d(TAG, "CheckNotchScreenAboveAPI27 notch rects: " + r);
                            }
                        }
                        // This also runs when the list is empty, but it returns early unless
                        // isNotchScreen is true, which can trigger the vendor probes.
                        setCutoutDisplayModeShortEdges();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

        }
    }

    private static void setCutoutDisplayModeShortEdges() {
        // Applies only when a notch is known and the platform has the cutout mode field, which
        // starts at API 28.
        if (!isNotchScreen() || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            // A null mActivity throws here, and the catch only logs it.
            Window window = mActivity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The field and the short-edges constant are both found by reflection on the layout
            // params class, so a missing field ends in the catch.
            Field layoutInDisplayCutoutMode = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setInt(lp, lp.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(lp));
            // Changed params take effect only after they are set back on the window.
            window.setAttributes(lp);
            Log.i(TAG, "setCutoutDisplayModeShortEdges");
        } catch (Exception e) {
            Log.i(TAG, "layoutInDisplayCutoutMode failed");
        }

    }

    private static int getNotchSizeInHuawei() {
        // Only a positive vendor notch check leads to the size query; otherwise the height counts
        // as 0.
        if (!isHuaWeiNotch()) {
            return 0;
        }

        // Default used when the reflective call fails, so the method then returns 0.
        int[] ret = new int[]{0, 0};
        try {
            // A null mContext throws here and is caught by the generic handler, so the method
            // returns 0.
            ClassLoader cl = mContext.getClassLoader();
            @SuppressLint("PrivateApi") Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("wesee", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("wesee", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("wesee", "getNotchSize Exception");
        } catch (Throwable e) {
        }
        Log.i(TAG, "getNotchSizeInHuawei:" + ret[0] + "|" + ret[1]);
        // The second array element is the value used as the notch height.
        return ret[1];

    }

    private static int getNotchSizeInXiaoMi() {

        // Relies on the MIUI notch property, not the brand alone.
        if (!isXiaoMiNotch()) {
            return 0;
        }

        int notchHeight = 0;
        // Unlike the other probes there is no null check or catch here, so mContext must be set or
        // GetNotchHeigth throws.
        int resourceId = mContext.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            notchHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "getNotchSizeInXiaoMi:" + notchHeight);
        return notchHeight;

    }


}
