/*
 * Checks two actions that native code asks the JNIInterface singleton for, plus its Android id
 * getter. Action 30 copies its string argument to the clipboard. Action 31 shares an existing file
 * through the app's FileProvider via a chooser and does nothing for a missing file. setUp hands
 * the singleton a fresh activity and its application context, since every action uses them.
 */
package com.jaltalio.mic.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfaceTest {
    private Activity activity;
    /**
     * GetInstance returns one shared object, so each test's setUp must give it the current
     * activity and context again.
     */
    private final JNIInterface jni = JNIInterface.GetInstance();

    @Before
    public void setUp() {
        // FileProvider caches its path strategy by authority; clearing the cache makes it read the
        // paths again for this test's fresh files folder instead of keeping a stale one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.setupActivity(Activity.class);
        jni.SetActivity(activity);
        jni.SetContext(activity.getApplicationContext());
    }

    @Test
    public void copyToClipboardAndAndroidId() {
        jni.NativeRequestActionJAVA(30, new String[]{"friend-42"}, null);
        // The copy is posted to the main thread, so the clipboard is only filled once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // GetANDROID_ID reads the secure setting each time, so the value written here is returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", jni.GetANDROID_ID());
    }

    @Test
    public void shareFileThroughFileProvider() throws Exception {
        File zip = new File(activity.getFilesDir(), "log.zip");
        zip.createNewFile();

        // The file does not exist, so no share is started.
        jni.NativeRequestActionJAVA(31, new String[]{new File(activity.getFilesDir(), "none.zip").getPath()}, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        jni.NativeRequestActionJAVA(31, new String[]{zip.getPath()}, new int[]{1});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The Uri uses the app's fileProvider authority and the "files" path name mapped to the
        // files folder.
        assertEquals(Uri.parse("content://com.jaltalio.mic.fileProvider/files/log.zip"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Receivers are only allowed to read the shared file.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
