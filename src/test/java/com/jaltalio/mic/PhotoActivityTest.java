/*
 * Checks that PhotoActivity, started by YXSMainActivity with an output folder, asks for an image
 * and reports the outcome to Unity. On success it writes a downscaled JPEG into that folder and
 * sends its path. On a denied permission, a cancelled pick or an unreadable document it sends an
 * error. The helpers chain together: start builds the activity from the intent the main activity
 * fired, pick grants storage permission and feeds a picked Uri back as the result, and
 * assertLastMessage reads the static UnityPlayer.sentMessages log. Every path ends with the
 * activity finishing.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
    private File dir;

    @Before
    public void setUp() {
        // sentMessages is static and fills up across tests, so it must be cleared here for
        // assertLastMessage to see only this test's messages.
        UnityPlayer.sentMessages.clear();
        // The activity writes photoactivity_saveBitmap.jpg straight into this folder, which is why
        // start passes the path with a trailing slash.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos");
    }

    /**
     * Only create() runs on PhotoActivity; idling the main looper then runs its posted work, so by
     * return it has either asked for an image or already reported an error.
     */
    private PhotoActivity start() {
        YXSMainActivity main = Robolectric.setupActivity(YXSMainActivity.class);
        main.startPhotoActivity(dir.getPath() + "/");
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks data in a new PhotoActivity, with the storage permission granted. */
    private PhotoActivity pick(Uri data) {
        // The grant has to come before start: without it the activity reports a permission error
        // and finishes instead of asking, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity activity = start();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Uri rides as the result intent's data, which is where the activity reads the picked
        // image from.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(data));
        return activity;
    }

    /**
     * Builds a blank 2000x1500 PNG in the app's files folder, big enough that the saved copy comes
     * out smaller; quality 100 is ignored by the lossless PNG format.
     */
    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertLastMessage(String method, String message) {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // Only the newest message is checked, and it is always addressed to the Unity object
        // "ApplicationObject".
        assertArrayEquals(new String[]{"ApplicationObject", method, message}, last);
    }

    @Test
    public void pickedImageComesBackAsDownscaledJpeg() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = png("big.png");
        PhotoActivity activity = start();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String saved = dir.getPath() + "/photoactivity_saveBitmap.jpg";
        assertLastMessage("getPhotoPathEntry", saved);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode fills in only the size and MIME type, so the saved
        // file is checked without loading its pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, opts);
        assertEquals("image/jpeg", opts.outMimeType);
        // 2000x1500 in, 1000x750 out: each side is halved and the 4:3 shape is kept.
        assertEquals(1000, opts.outWidth);
        assertEquals(750, opts.outHeight);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noStoragePermissionOrCancelledPickGivesError() {
        // No permission has been granted yet, so start alone already produces the error.
        PhotoActivity denied = start();
        assertLastMessage("handlePhotoPathError", "PhotoActivity permission error");
        assertTrue(denied.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity cancelled = start();
        Intent asked = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        // A cancelled pick comes back with no data intent at all.
        shadowOf(cancelled).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertLastMessage("handlePhotoPathError", "onActivityResult: resultCode !=RESULT_OK");
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void downloadsDocumentsAndUnreadableFilesAllAnswerUnity() throws Exception {
        // DocumentsContract treats a Uri as a document only when a provider for its authority
        // answers the PROVIDER_INTERFACE action, so this fake downloads provider is registered
        // with that filter.
        ComponentName docs = new ComponentName("com.android.providers.downloads", "DownloadStorageProvider");
        ProviderInfo provider = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addProviderIfNotPresent(docs);
        provider.authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForProvider(docs, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

        // A "raw:" document id carries the file's absolute path, so the activity can read the PNG
        // without going through the provider.
        pick(DocumentsContract.buildDocumentUri(provider.authority, "raw:" + png("download.png")));
        assertLastMessage("getPhotoPathEntry", dir.getPath() + "/photoactivity_saveBitmap.jpg");

        // Any other id needs the provider itself, which serves nothing here; only the method name
        // is checked because the error text is not pinned down.
        PhotoActivity failed = pick(DocumentsContract.buildDocumentUri(provider.authority, "download-7"));
        assertEquals("handlePhotoPathError", UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[1]);
        assertTrue(failed.isFinishing());

        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not an image".getBytes());
        // A file that opens but does not decode as an image still reports through
        // getPhotoPathEntry, with an empty path rather than an error.
        pick(Uri.fromFile(notes));
        assertLastMessage("getPhotoPathEntry", "");
    }
}
