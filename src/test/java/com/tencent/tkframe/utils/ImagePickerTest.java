/*
 * Robolectric tests for ImagePicker. StartPhoto must start a pick or capture intent for result
 * from the running activity, and onActivityResult must turn each result into a single message to
 * Unity: either getPhotoPathEntry with a file path or handlePhotoPathError with a reason.
 * UnityPlayer's static sentMessages list records each message as target, method and text, and the
 * tests check its last entry. A content provider registered under the authority gallery serves the
 * content-URI case, and native graphics let a real decode fail for a file that is no image.
 */
package com.tencent.tkframe.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private Activity activity;

    /** A gallery: content://gallery/N has the file /photos/N.jpg; content://gallery/none has no row. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The path is read from the DATA column. A URI whose last segment is none gets an
            // empty cursor, which is used to test the no-row case.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            if (!"none".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{1, "/photos/" + uri.getLastPathSegment() + ".jpg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // StartPhoto's intents are later found on this activity's shadow, so they are started from
        // it.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // sentMessages is static and survives between tests. Clearing it makes the indexes and
        // sizes checked in each test count from zero.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Checks only the newest message. It is always sent to the object ApplicationObject.
     */
    private void assertSent(String method, String message) {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertArrayEquals(new String[]{"ApplicationObject", method, message}, last);
    }

    @Test
    public void pickedPictureSendsItsPathToUnity() {
        ImagePicker.StartPhoto(ImagePicker.SELECT_PICTURE, 256, 256);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(ImagePicker.SELECT_PICTURE, pick.requestCode);

        // For a file URI, the path sent is the URI's own path, unchanged.
        ImagePicker.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertSent("getPhotoPathEntry", "/sdcard/DCIM/a.jpg");
    }

    @Test
    public void contentPictureIsTheFirstRowsDataAndNoRowSendsAnEmptyPath() {
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        ImagePicker.onActivityResult(ImagePicker.SELECT_PICTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/42")));
        // The path is the DATA value of the first row, and the authority's last segment fills it
        // in: 42 gives /photos/42.jpg.
        assertSent("getPhotoPathEntry", "/photos/42.jpg");
        ImagePicker.onActivityResult(ImagePicker.SELECT_PICTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/none")));
        // With no row, an empty path is still sent through getPhotoPathEntry, not as an error.
        assertSent("getPhotoPathEntry", "");
    }

    @Test
    public void cancelledOrEmptyResultsSendHandlePhotoPathError() {
        ImagePicker.onActivityResult(ImagePicker.SELECT_PICTURE, Activity.RESULT_CANCELED, null);
        assertSent("handlePhotoPathError", "OnSelectPicture error resultCode:0");
        ImagePicker.onActivityResult(ImagePicker.SELECT_PICTURE, Activity.RESULT_OK, null);
        assertSent("handlePhotoPathError", "OnSelectPicture error data is null");
        // Each request code names its own error: OnSelectPicture for the picker and OnTakePicture
        // for the camera. The result code is printed as a number, so RESULT_CANCELED gives 0.
        ImagePicker.onActivityResult(ImagePicker.TAKE_PICTURE, Activity.RESULT_CANCELED, null);
        assertSent("handlePhotoPathError", "OnTakePicture error resultCode:0");
        ImagePicker.onActivityResult(ImagePicker.TAKE_PICTURE, Activity.RESULT_OK, new Intent());
        // A camera result with no data extra is the fourth message, at index 3. Only its method is
        // checked, not its text.
        assertEquals("handlePhotoPathError", UnityPlayer.sentMessages.get(3)[1]);
        ImagePicker.onActivityResult(99, Activity.RESULT_OK, null);
        // An unknown request code such as 99 sends nothing, so the count stays at the four
        // messages above.
        assertEquals(4, UnityPlayer.sentMessages.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoImageIsGivenBackUnresized() throws Exception {
        File notes = new File(activity.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not an image".getBytes());
        // When decoding fails, ResizeAndSaveBitmap returns the path it was given instead of a
        // resized copy.
        assertEquals(notes.getPath(), ImagePicker.ResizeAndSaveBitmap(notes.getPath(), 100, 100));
    }

    @Test
    public void cameraPictureIsSavedAndItsPathSentToUnity() {
        ImagePicker.StartPhoto(ImagePicker.TAKE_PICTURE, 256, 256);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(ImagePicker.TAKE_PICTURE, capture.requestCode);

        // An 8 by 6 bitmap is passed as the capture result's data extra, which is where the camera
        // intent returns its thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ImagePicker.onActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // The thumbnail is written under the external cache folder, in
        // ImagePicker/camera_take_picture.jpg. The same name is used every time, so a new capture
        // overwrites the last one.
        File saved = new File(activity.getExternalCacheDir() + "/ImagePicker/", "camera_take_picture.jpg");
        assertSent("getPhotoPathEntry", saved.getPath());
        // A non-empty file shows that the bitmap was actually written, not just that a path was
        // named.
        assertTrue(saved.length() > 0);
    }
}
