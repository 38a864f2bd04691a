/*
 * Looks up pre-downloaded files and reports update and resource status through one content
 * provider at a fixed content URI, as a PreFileSource. The first getFileUri call runs
 * loadPreFiles, which calls "queryDetail" and fills preFiles keyed by file name; later lookups
 * read only that map. reportUpdateResult and reportResAction each acquire a new provider client,
 * make one call and close it. Provider calls happen only on API level N and above, and
 * isVersionSupported caches the installed market app's version code after the first successful
 * read.
 */
package com.belmeno.mgpa.preload;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 包名
 * 华为appgallery: com.huawei.appmarket
 */

public class HuaweiPreFileProvider implements PreFileSource {

    /**
     * One entry built from the provider's parallel arrays: the URI to read, its file name and its
     * length.
     */
    static class PreFileInfo {
        String uri;
        String fileName;
        long length;

        public PreFileInfo(String uri, String fileName, long length) {
            this.uri = uri;
            this.fileName = fileName;
            this.length = length;
        }

        @Override
        public String toString() {
            return "HuaweiPreFileInfo{" +
                    "uri='" + uri + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", length=" + length +
                    '}';
        }
    }

    /**
     * Keyed by file name, so a repeated name in the reply overwrites the earlier entry.
     */
    public HashMap<String, PreFileInfo> preFiles = new HashMap<>();
    /**
     * Set before the provider call, so a failed or empty query is not retried by getFileUri.
     */
    public boolean initStarted = false;
    private long appVersionCode = -1;

    // Queries the pre-downloaded file list from the AppGallery content provider.
    private void loadPreFiles() {
        // Below N, initStarted stays false, so each getFileUri call re-enters here and returns at
        // once with an empty map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        ContentProviderClient contentProviderClient = null;
        try {
            initStarted = true;
            contentProviderClient = createProviderClient();
            Bundle result = contentProviderClient.call("queryDetail", "", null);
            // Defaults to 1 so a null reply counts as failure; only a code of 0 goes on to read
            // the arrays.
            int returnCode = 1;
            if (result != null) {
                returnCode = result.getInt("returnCode");
            }
            LogUtil.d(TAG, "[init]: returnCode: " + returnCode);
            if (returnCode != 0) {
                return;
            }

            String[] fileUris = result.getStringArray("fileUris");
            long[] fileLengths = result.getLongArray("fileLengths");
            String[] fileNames = result.getStringArray("fileNames");
            if (fileUris == null || fileLengths == null || fileNames == null) {
                return;
            }

            // The arrays are matched by index and the shortest one bounds the loop: 5 URIs, 4
            // lengths and 5 names give 4 entries.
            int len = Math.min(Math.min(fileUris.length, fileLengths.length), fileNames.length);
            for (int i = 0; i < len; ++i) {
                PreFileInfo fileInfo = new PreFileInfo(fileUris[i], fileNames[i], fileLengths[i]);
                preFiles.put(fileNames[i], fileInfo);
                LogUtil.d(TAG, "[init]: add PreFile Info: " + fileInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above.
            CloserUtil.close(contentProviderClient);
        }

    }

    @Override
    public String getProductManufacturer() {
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public boolean supportsBatch(List<String> fileNames) {
        return false;
    }

    @Override
    public void reportUpdateResult(boolean success) {
        if (!success) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = createProviderClient();
            Bundle bundle = new Bundle();
            // Only a successful update reaches this point, so the value sent is always 0.
            bundle.putInt("result", 0);
            contentProviderClient.call("submitUpdateResult", "", bundle);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            CloserUtil.close(contentProviderClient);
        }
    }

    @Override
    public void onStatusChanged(String fileName, boolean success, String failReason) {

    }

    @Override
    public boolean isVersionSupported() {
        try {
            // A value of -1 means not yet read. If the lookup throws, for example because the
            // package is absent, the cache stays -1, false is returned and the next call tries
            // again.
            if (appVersionCode == -1) {
                appVersionCode = AppUtil.getAppContext().getPackageManager().getPackageInfo("com.huawei.appmarket", 0).versionCode;
            }
            return appVersionCode >= 120101302;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getFileUri(String packageName, String fileName) {
        try {
            if (!initStarted) {
                loadPreFiles();
            }
            PreFileInfo fileInfo = preFiles.get(fileName);
            // "none" is returned both for an unknown name and after an exception.
            return fileInfo != null ? fileInfo.uri : "none";
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return "none";
    }

    @Override
    public void reportResAction(boolean started) {
        // Below N createProviderClient returns null, so the early return leaves nothing open.
        ContentProviderClient contentProviderClient = createProviderClient();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", started ? "BEGIN" : "END");
            contentProviderClient.call("submitResAction", "", bundle);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            CloserUtil.close(contentProviderClient);
        }
    }

    private ContentProviderClient createProviderClient() {
        Uri CONTENT_URI = Uri.parse("content://com.huawei.appgallery.game.CONTENT_URI");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An unstable client means a crash of the provider's process surfaces as an exception
            // from call, which the callers catch.
            return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
        }
        return null;
    }
}
