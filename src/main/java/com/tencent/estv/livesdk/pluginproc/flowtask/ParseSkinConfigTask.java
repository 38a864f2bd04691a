/*
 * Extracts app_config.json from the skin file into the temp directory, reads it as UTF-8 text and
 * stores it in InitData.appConfig before letting the flow continue. Several failures all lead to
 * the same dispatcher error: a missing skin file, an empty or unreadable config, or any exception
 * raised on the way. The flow advances only when a non-empty config was read.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.IOException;

/**
 * 解析skin内容
 */

public class ParseSkinConfigTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_ParsePlugin";

    private final Context context;

    public ParseSkinConfigTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "ParsePluginInfoTask start...");
        final long startTime = System.currentTimeMillis();

        try {
            File skinFile = initData.skinFile;

            // When the skin file is absent, no extraction is tried and control falls through to
            // the error call below.
            if (skinFile.exists()) {

                String appConfig = loadAppConfig(FilePath.DIR_TMP, skinFile);

                // loadAppConfig returns an empty string on IOException, so this check also sends
                // read failures to the error path.
                if (!TextUtils.isEmpty(appConfig)) {
                    long costTime = System.currentTimeMillis() - startTime;
                    L.d(TAG, "ParsePluginInfoTask end, cost = " + costTime);

                    initData.appConfig = appConfig;
                    dispatcher.next();

                    // Returning here skips the error call that all failure paths share.
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatcher.error("parse Plugin info error");
    }


    /**
     * The apk argument is treated as a zip archive. The result is read back from the copy in
     * workDir rather than straight from the archive.
     */
    private String loadAppConfig(File workDir, File apk) {

        try {

            // 从apk中拷贝app_config.json文件到workDir目录
            FileUtils.copyFileFormZip(apk, "app_config.json", workDir);

            // 读取workDir目录下的app_config.json，转换成字符串
            String appConfig = FileUtils.readFile2String(new File(workDir, "app_config.json"), "UTF-8");
            L.d(TAG, "appConfig:" + appConfig);
            return appConfig;

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void copyFromAssets(Context context, File apk) throws IOException {
        if (!FileUtils.writeFileFromIS(apk, context.getAssets().open("est.skin"), false)) {
            throw new IOException();
        }
    }
}
