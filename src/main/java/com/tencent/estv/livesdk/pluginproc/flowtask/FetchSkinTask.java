/*
 * Skin counterpart of FetchPluginTask. In debug mode with local skin update switched on, it first
 * copies est.skin from a content provider into the cache dir. Otherwise, or if that copy fails, it
 * runs SkinFileFetcher, and its callback writes the result into the flow data. When the fetch
 * fails, an existing FILE_SKIN is used before the flow is stopped.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.net.Uri;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.SkinFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

/**
 * Fills skinFile and skinVersion, and always ends with either next() or error().
 */
public class FetchSkinTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_FetchSkinTask";
    private final Context mContext;

    public FetchSkinTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "FetchSkinTask start...");
        // Both switches must be true. Any exception in this block is logged, and control falls
        // through to the fetcher instead of stopping the flow.
        if (data.localSwitch.Debug && data.localSwitch.isSkinLocalUpdate) {
            L.d(TAG, "localSwitch.isSkinLocalUpdate: true");
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/est.skin");

            InputStream is = null;
            try {
                is = mContext.getContentResolver().openInputStream(uri);
                // The cache copy has its own name, so FILE_SKIN is left unchanged.
                File file = new File(mContext.getCacheDir(), "est-local.skin");
                FileUtils.writeFileFromIS(file, is, false);

                // If no file was produced, control drops through to the fetcher path below.
                if (file.exists()) {
                    data.skinFile = file;
                    data.skinVersion = ESTUtil.getSkinVersion(file);
                    L.d(TAG, "local skin file exists, skinVersion = " + data.skinVersion);

                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                L.e(TAG, "加载本地皮肤失败:" + e.getMessage());
            } finally {
                // closeIO runs on every path, including the early return.
                FileUtils.closeIO(is);
            }
        }
        FileFetcher skinFileFetcher = new SkinFileFetcher();
        skinFileFetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File file, long version) {
                L.d(TAG, "SkinFile download success, version = " + version);
                data.skinVersion = version;
                data.skinFile = file;
                dispatcher.next();
            }

            @Override
            public void onFail(String msg) {
                L.d(TAG, "SkinFile download fail, error = " + msg);

                // After a failed fetch, FILE_SKIN may still hold a copy that was seeded or
                // downloaded earlier. Its version is read again here.
                File localSkinFile = FilePath.FILE_SKIN;
                if (localSkinFile.exists()) {
                    L.d(TAG, "SkinFile download fail, use local: " + localSkinFile.getPath());
                    data.skinVersion = ESTUtil.getSkinVersion(localSkinFile);
                    data.skinFile = localSkinFile;
                    dispatcher.next();
                } else {
                    dispatcher.error(msg);
                }
            }
        });
        // resourceMode from the host's init params decides how a missing local skin gets seeded.
        skinFileFetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
