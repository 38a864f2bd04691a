/*
 * Entry points the host calls in the plugin process: initialisation, availability checks,
 * launching plugin activities and relaying host answers. init runs the InitStarter flow, guarded
 * by the static InitState so only one run is in progress at a time. It reports the outcome to the
 * game engine as a JSON message through the game caller that setHostCallback installs. The checks
 * and launches read the InitData singleton filled by that flow. invokeCallback hands host answers
 * back by UUID to pending plugin callbacks.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.NetUtils;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

public class ESTPluginExecutor {

    private static final String TAG = "livesdk_ESTPluginExec";

    private ESTPluginGameCaller mGameCaller;

    // init 初始化
    public void init(final Context context, String json) {
        L.d(TAG, String.format("method init ,Context = %s, params = %s", context, json));
        // Already initialised: re-send the success message instead of running the flow again.
        if (InitState.curState == InitState.INITIALIZED) {
            L.d(TAG, "EstProc already initialized");
            initSuccessCallback();
            return;
        } else if (InitState.curState == InitState.INITIALIZING) {
            L.d(TAG, "EstProc is initializing");
            return;
        }
        InitStarter.start(context, new FlowTaskResult<InitData>() {
            @Override
            public void onResult(InitData t) {
                // Both outcomes move curState out of INITIALIZING, so a failed init can be retried
                // by calling init again.
                InitState.curState = InitState.INITIALIZED;
                ESTUtil.debugToast(context, "初始化成功");
                initSuccessCallback();
            }

            @Override
            public void onError(String e) {
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败");
                initFailCallback();
            }
        });
    }

    /**
     * Sends type "3", data "1" to the game engine, adding the available product list when the
     * local Debug switch is on. The null callback means no reply or timeout is tracked. Before
     * setHostCallback the message is dropped.
     */
    private void initSuccessCallback() {
        JsonObject resultObj = new JsonObject();
        resultObj.addProperty("type", "3");
        resultObj.addProperty("data", "1");
        if (InitData.getInstance().localSwitch.Debug) resultObj.add("productList", ESTUtil.getAvailableProductList());
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(resultObj.toString(), null);
        }
    }

    private void initFailCallback() {
        JsonObject resultObj = new JsonObject();
        resultObj.addProperty("type", "3");
        resultObj.addProperty("data", "0");
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(resultObj.toString(), null);
        }
    }

    // 设置宿主接口回调
    public void setHostCallback(IHostCallback callback) {
        L.d(TAG, "setHostCallback");
        // Each call builds a new caller, so answers for callbacks pending on the previous one can
        // no longer reach them through invokeCallback.
        mGameCaller = new ESTPluginGameCaller(new ESTGameCallback(callback));
        PluginDataHolder.getInstance().setGameCaller(mGameCaller);
    }

    /**
     * available 用户可用判定
     *
     * @return type 1：可用；
     * type 2: 引导用户打开h5页面；
     * type 3: 不可用；
     * data 跳转地址
     */
    public String available(Context context, String startType) {
        // Checks run in order and the first failure returns. Example: initialised, native switch
        // off, H5 switch on, anti-addiction on with adultType set gives type "2" with the H5 URL.
        // The same case with the native switch on gives type "1".
        JsonObject retObj = new JsonObject();
        if (InitState.curState != InitState.INITIALIZED) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            retObj.addProperty("type", "3");
            return retObj.toString();
        }
        boolean nativeProductCheckResult = ESTUtil.getSwitch(InitData.getInstance().tabConfigBean, startType);
        boolean productSwitchByH5 = ESTUtil.checkIfOpenedByH5(startType);
        L.d(TAG, "available switch check , nativeSwitch = " + nativeProductCheckResult + ", h5Switch = " + productSwitchByH5);
        // A product passes if either the native tab config or the H5 check enables it.
        if (!nativeProductCheckResult && !productSwitchByH5) {
            L.d(TAG, "method available, product close：" + startType);
            retObj.addProperty("type", "3");
            return retObj.toString();
        }
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch")) {
            boolean validAdult = !TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType);
            if (!validAdult) {
                retObj.addProperty("type", "3");
                return retObj.toString();
            }
        }
        // Only H5-enabled products are sent to the H5 page. If building the URL throws, type "2"
        // is still returned but without data.
        if (productSwitchByH5 && !nativeProductCheckResult) {
            retObj.addProperty("type", "2");
            try {
                retObj.addProperty("data", getResultH5Url(ESTUtil.getBoxH5Url(startType), startType));
            } catch (Exception e) {
                L.e(TAG, "h5 check error : " + e.getMessage());
            }
            return retObj.toString();
        }
        retObj.addProperty("type", "1");
        return retObj.toString();
    }

    /**
     * Appends each non-empty start parameter to the box URL as an &name=value pair. Only model is
     * URI-encoded, and platid=1 is always added. Example: appId "a" and startType "p" with every
     * other field empty give base + "&appId=a&productId=p&platid=1".
     */
    private String getResultH5Url(String tmpBoxH5Url, String startType) {
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.appId)) {
            tmpBoxH5Url += "&appId=" + InitData.getInstance().initParamBean.appId;
        }
        if (!TextUtils.isEmpty(startType)) {
            tmpBoxH5Url += "&productId=" + startType;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameVersion)) {
            tmpBoxH5Url += "&gameVersion=" + InitData.getInstance().initParamBean.gameVersion;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.sdkAppId)) {
            tmpBoxH5Url += "&sdkAppId=" + InitData.getInstance().initParamBean.sdkAppId;
        }
        tmpBoxH5Url += "&platid=1";
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.openId)) {
            tmpBoxH5Url += "&openid=" + InitData.getInstance().initParamBean.openId;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.areaId)) {
            tmpBoxH5Url += "&areaid=" + InitData.getInstance().initParamBean.areaId;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.partition)) {
            tmpBoxH5Url += "&partition=" + InitData.getInstance().initParamBean.partition;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameUid)) {
            tmpBoxH5Url += "&roleid=" + InitData.getInstance().initParamBean.gameUid;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.accountType)) {
            tmpBoxH5Url += "&accountType=" + InitData.getInstance().initParamBean.accountType;
        }
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.model)) {
            tmpBoxH5Url += "&model=" + Uri.encode(InitData.getInstance().initParamBean.model);
        }
        L.d(TAG, "result url = " + tmpBoxH5Url);
        return tmpBoxH5Url;
    }

    /**
     * available 用户可用判定
     *
     * @return true 可用  false 不可用
     */
    public boolean available2(Context context) {
        // Same initialisation and anti-addiction checks as available, but without the product
        // switches.
        if (InitState.curState != InitState.INITIALIZED) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            return false;
        }
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch")) {
            boolean validAdult = !TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType);
            if (!validAdult) {
                L.d(TAG, "method available, adult invalid");
                return false;
            }
        }
        return true;
    }

    public void firePlugin(Context context, String startType, int source) {
        L.d(TAG, String.format("method firePlugin ,Context = %s, startType = %s, source = %d", context, startType, source));
        // Records the requested product in the shared holder before the plugin home activity is
        // launched.
        PluginDataHolder.getInstance().productId = startType;
        Bundle startBundle = new Bundle();
        startBundle.putInt("KEY_SOURCE", source);
        Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", startBundle);
    }

    public boolean openPopWindow(Context context) {
        L.d(TAG, "method openPopWindow");
        // Each failed precondition returns false without opening anything. true means the pop-up
        // activity launch was requested.
        if (!ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_win_switch")) {
            L.d(TAG, "method available, popup_win_switch is close");
            return false;
        }
        if (InitData.getInstance().popupWinCfg == null) {
            L.d(TAG, "available = false, 弹窗信息为空");
            return false;
        }
        if (!NetUtils.isNetworkConnected(context)) {
            L.d(TAG, "method available, no network");
            return false;
        }
        Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.LivePopActivity", null);
        return true;
    }

    public boolean updateStartParams(String json) {
        L.d(TAG, String.format("method updateStartParams : %s", json));
        try {
            // Replaces the holder's start parameters, not InitData.initParamBean, so the checks in
            // available keep using the parameters given at init.
            PluginDataHolder.getInstance().initParam = GsonUtils.fromJson(json, InitParamBean.class);
            return true;
        } catch (Exception e) {
            L.d(TAG, "updateStartParams error:" + e.getMessage());
            return false;
        }
    }

    //主动退出直播
    public boolean quitLive(String json) {
        L.d(TAG, String.format("method quitLive ,params = %s", json));
        //退出直播
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    public void invokeCallback(String uuid, int status, String json) {
        // Does nothing before setHostCallback has installed a caller.
        if (mGameCaller != null) {
            mGameCaller.callbackPlugin(uuid, status, json);
        }
    }

    public boolean openCommunity(Context context, String url) {
        L.d(TAG, String.format("method openCommunity ,url = %s", url));
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch")) {
            boolean validAdult = !TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType);
            if (!validAdult) {
                L.d(TAG, "method available, adult invalid");
                return false;
            }
        }
        // Cleared so a product id left by an earlier firePlugin does not stay in the holder.
        PluginDataHolder.getInstance().productId = "";
        Bundle bundle = new Bundle();
        bundle.putString("KEY_OPEN_URL", url);
        Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", bundle);
        return true;
    }

    /**
     * Holds a shared instance, created when Holder is first used.
     */
    public static class Holder {
        public final static ESTPluginExecutor INSTANCE = new ESTPluginExecutor();
    }
}
