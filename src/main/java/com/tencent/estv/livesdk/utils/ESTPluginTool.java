/*
 * Loads the local debug switch configuration and picks the HTTP environment from it.
 * readLocalSwitch reads JSON through a content provider and falls back to a release-environment
 * default. initHttpEnv then combines the app's debug flag with those switches to set the shared
 * request host.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

import java.io.InputStream;

public class ESTPluginTool {
    private static final String TAG = "livesdk_ESTPluginTool";

    public static LocalSwitchBean readLocalSwitch(Context context) {

        Log.d(TAG, "start initSwitch");

        LocalSwitchBean localSwitch;

        try {

            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/cfg/cfg.txt");

            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            String cfgJson = FileUtils.readInputStream2String(inputStream);

            Log.d(TAG, "local switch: " + cfgJson);

            // Empty text or any failure (missing provider, unreadable stream, bad JSON) gives the
            // default switch with the release environment.
            if (StringUtils.isEmpty(cfgJson)) {
                localSwitch = newDefaultSwitch();
            } else {
                localSwitch = GsonUtils.fromJson(cfgJson, LocalSwitchBean.class);
            }

        } catch (Exception e) {
            localSwitch = newDefaultSwitch();
            Log.e(TAG, "initSwitch error:" + e.getMessage());
        }
        return localSwitch;
    }

    private static LocalSwitchBean newDefaultSwitch() {
        LocalSwitchBean localSwitch = new LocalSwitchBean();
        localSwitch.environment = Environment.RELEASE.ID;
        return localSwitch;
    }



    public static int initHttpEnv(InitData initData) {

        // Precedence: the app's isDebug "1" forces TEST; otherwise local Debug and isUseTestIP
        // together select localSwitch.environment; otherwise RELEASE applies.
        Environment environment = Environment.getEnv(Environment.RELEASE.ID);

        //App传的调试环境标记
        if ("1".equals(initData.initParamBean.isDebug)) {
            environment = Environment.getEnv(Environment.TEST.ID);
        } else if (initData.localSwitch.Debug && initData.localSwitch.isUseTestIP) {
            //如果本地开关控制了调试
            environment = Environment.getEnv(initData.localSwitch.environment);
        }
        // Sets the static host used by BaseRequest, so requests built after this go to the chosen
        // environment.
        BaseRequest.HTTP_HOST = environment.getHttpIP();

        L.d(TAG, "init Env :" + BaseRequest.HTTP_HOST);

        return environment.ID;
    }
}
