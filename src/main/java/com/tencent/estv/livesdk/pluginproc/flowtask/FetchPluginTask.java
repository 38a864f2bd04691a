/*
 * Init-flow step that sets pluginZipFile and pluginVersion on the flow data. In debug mode with
 * local plugin update switched on, it first copies a plugin from a content provider into the cache
 * dir and uses that copy. Otherwise, or if that copy fails, it runs PluginFileFetcher, whose
 * callback advances the flow. A failed fetch falls back to an existing FILE_PLUGIN, and the flow
 * stops with error only when no such file exists.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.net.Uri;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

public class FetchPluginTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_FetchPluginTask";
    private final Context mContext;

    public FetchPluginTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "FetchPluginTask start...");
        // Both switches must be true. Any exception in this block, such as a missing provider or a
        // failed write, is logged, and control falls through to the normal fetch.
        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {
            L.d(TAG, "localSwitch.isPluginLocalUpdate: true");
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip");

            InputStream is = null;
            try {
                is = mContext.getContentResolver().openInputStream(uri);
                // The copy gets its own cache name, so the fetcher's FILE_PLUGIN is not touched.
                File file = new File(mContext.getCacheDir(), "estv-plugin-local.zip");
                FileUtils.writeFileFromIS(file, is, false);

                // If the copy did not produce a file, control drops through to the fetcher path
                // below.
                if (file.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(file);
                    data.pluginZipFile = file;
                    L.d(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);

                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                L.e(TAG, "加载本地插件失败:" + e.getMessage());
            } finally {
                // closeIO runs on every path, including the early return above.
                FileUtils.closeIO(is);
            }
        }
        FileFetcher pluginFileFetcher = new PluginFileFetcher();
        pluginFileFetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File file, long version) {
                L.d(TAG, "PluginFile download success, version = " + version);
                data.pluginVersion = version;
                data.pluginZipFile = file;
                dispatcher.next();
            }

            @Override
            public void onFail(String msg) {
                L.d(TAG, "PluginFile download fail, error = " + msg);

                // After any failure, whether a bad hash, an HTTP error or a missing file,
                // FILE_PLUGIN may still hold an earlier copy. Its version is read again here
                // instead of reusing anything from the fetcher.
                File localPluginFile = FilePath.FILE_PLUGIN;
                if (localPluginFile.exists()) {
                    L.d(TAG, "PluginFile download fail, use local: " + localPluginFile.getPath());
                    data.pluginVersion = ESTUtil.getPluginVersion(localPluginFile);
                    data.pluginZipFile = localPluginFile;
                    dispatcher.next();
                } else {
                    dispatcher.error(msg);
                }
            }
        });
        // resourceMode from the host's init params decides how a missing local plugin gets seeded.
        pluginFileFetcher.start(mContext, data.initParamBean.resourceMode);
    }
}
