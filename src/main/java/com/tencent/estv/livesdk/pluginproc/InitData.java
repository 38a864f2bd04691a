/*
 * Process-wide singleton holding what initialisation gathers: host start parameters, switches, tab
 * and auth configuration, plugin and skin files, and pop-up configuration. setParams parses the
 * host's JSON into the init, msdk_param and local_switch parts, caches the host and own process
 * ids, and sets the debug log flag. The other public fields are not set here, but the executor
 * reads them.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.LiveCacheUtil;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InitData {
    public AuthBean authInfo;
    public InitParamBean initParamBean;
    public LocalSwitchBean localSwitch;
    public TabConfigBean tabConfigBean;
    /**
     * Starts as an empty list rather than null.
     */
    public List<String> produceIdList = new ArrayList<>();
    public File pluginZipFile;
    public long pluginVersion;
    public File skinFile;
    public long skinVersion;
    public JsonObject popupWinCfg;
    public String appConfig;
    public int envId;
    public String msdkParam;
    public boolean shouldSpBroadcasting;

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class Holder {

        private static final InitData INSTANCE = new InitData();
    }

    public static InitData getInstance() {
        return Holder.INSTANCE;
    }

    public void setParams(Context context, String json) {
        try {
            // Any failure is caught, such as a missing init or local_switch section; fields
            // assigned before it keep their new values.
            JSONObject jsonObject = new JSONObject(json);
            initParamBean = GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
            msdkParam = jsonObject.optString("msdk_param");
            localSwitch = GsonUtils.fromJson(jsonObject.optString("local_switch"), LocalSwitchBean.class);
            LiveCacheUtil.cachePid(context, jsonObject.optInt("host_pid"), android.os.Process.myPid());
            // Must follow the local_switch parse. Logging is on if the local Debug switch is set
            // or init.isDebug is exactly "1".
            L.DEBUG = InitData.getInstance().localSwitch.Debug || TextUtils.equals("1", initParamBean.isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
