/*
 * Checks that the file provider under the advertise authority maps a cache file to a content URI
 * and serves its bytes back through the content resolver.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseFileProviderTest {
    @Test
    public void servesAdFilesUnderItsAuthority() throws Exception {
        // FileProvider keeps parsed path strategies in a static cache that survives across tests;
        // clearing it makes this test parse the provider's paths for its own application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "ad.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("ad".getBytes());
        }

        Uri uri = FileProvider.getUriForFile(context, "com.jaltalio.mic.advertise.fileProvider", apk);

        // The cache segment is the name that the provider's path configuration gives the cache
        // directory.
        assertEquals("content://com.jaltalio.mic.advertise.fileProvider/cache/ad.apk", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("ad", new String(in.readAllBytes()));
        }
    }
}
