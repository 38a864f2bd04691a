/*
 * Reports new screenshots to the game while it is started. startListener registers a
 * ContentObserver on external images, and each change makes handleMediaChange query the newest
 * image. An image added after the start, whose lower-cased path holds one of KEYWORDS, is sent
 * once through UnitySendMessage. mStartSeconds and mLastPath are the state that filters out old
 * and repeated images. stopListener unregisters the observer, and a later startListener resets the
 * start time.
 */
package com.jaltalio.mic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * While started, watches the media store; a new image whose path names it a screenshot is told to
 * the game ("ApplicationObject".HandleScreenShotNotify with the image's path).
 */
public class ScreenShotListener {
    private static final String TAG = "ScreenShotListener";
    /**
     * Each keyword is matched as a substring of the lower-cased path, so a folder name counts as
     * much as a file name; for example ".../Pictures/Screenshots/a.png" matches "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏", "截图"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    private final ContentResolver mResolver;
    private ContentObserver mObserver = null;
    /**
     * Held in seconds, the same unit as DATE_ADDED, so the two compare directly.
     */
    private long mStartSeconds;
    private String mLastPath = null;

    private ScreenShotListener(Context context) {
        mResolver = context.getContentResolver();
    }

    public static ScreenShotListener newInstance(Context context) {
        return new ScreenShotListener(context);
    }

    public void startListener() {
        // A second start while observing is ignored, which keeps one observer and the first start
        // time.
        if (mObserver != null) {
            return;
        }
        mStartSeconds = System.currentTimeMillis() / 1000;
        // The handler on the main looper makes onChange, and so the query and the Unity message,
        // run on the main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                handleMediaChange();
            }
        };
        mResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        Log.d(TAG, "startListener");
    }

    public void stopListener() {
        if (mObserver != null) {
            mResolver.unregisterContentObserver(mObserver);
            mObserver = null;
            Log.d(TAG, "stopListener");
        }
    }

    private void handleMediaChange() {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            // One image can raise several change callbacks, and mLastPath keeps it from being
            // reported twice. A dateAdded below mStartSeconds drops images that existed before
            // startListener.
            if (path == null || dateAdded < mStartSeconds || path.equals(mLastPath) || !isScreenShot(path)) {
                return;
            }
            mLastPath = path;
            Log.i(TAG, "screenshot: " + path);
            UnityPlayer.UnitySendMessage("ApplicationObject", "HandleScreenShotNotify", path);
        } catch (Exception e) {
            Log.e(TAG, "handleMediaChange: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isScreenShot(String path) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language is.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
