package com.jaltalio.mic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotListenerTest {
    /** The media store: its newest image is the one row of {@link #newest}. */
    public static class MediaProvider extends ContentProvider {
        static Object[] newest;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(newest);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void newImage(String path, long addedSeconds) {
        MediaProvider.newest = new Object[]{path, addedSeconds};
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyNewScreenshotsWhileStartedReachTheGame() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        UnityPlayer.sentMessages.clear();
        ScreenShotListener listener = ScreenShotListener.newInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        String shot = "/sdcard/Pictures/Screenshots/Screenshot_1.png";

        newImage(shot, now);
        listener.startListener();
        newImage("/sdcard/DCIM/Camera/IMG_1.jpg", now + 1);
        newImage("/sdcard/Pictures/Screenshots/Screenshot_0.png", now - 60);
        newImage(shot, now + 1);
        newImage(shot, now + 1);
        listener.stopListener();
        newImage("/sdcard/Pictures/Screenshots/Screenshot_2.png", now + 2);

        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"ApplicationObject", "HandleScreenShotNotify", shot}, UnityPlayer.sentMessages.get(0));
    }
}
