/*
 * Handles the "MidasPay" request. It builds a Midas goods request from the MSDK login record and
 * the game's JSON, then launches payment on the main thread with the starter's Activity. The
 * payment outcome returns asynchronously through the Midas callback, which packs it into JSON for
 * `callback`.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 米大师支付
 */
public class MidasPayCaller extends BaseGameCaller {

    private final String TAG = "MidasPayCaller";

    public MidasPayCaller(String callbackUUID, IPluginController pluginController) {
        super(callbackUUID, pluginController);
    }

    @Override
    public void call(String json, byte[] byteData) {
        try {
            // Payment needs an Activity. Any other context, including null, ends the request with
            // -1 "context is not activity".
            final Context context = ESTPluginStarter.getInstance().getContext();
            if (!(context instanceof Activity)) {
                callback(-1, "context is not activity");
                return;
            }

            final Activity activity = (Activity) context;
            // 支付参数
            JSONObject payParam = new JSONObject(json);
            // 支付金额
            final int num = payParam.optInt("num");

            final APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();
            LoginRet loginRet = new LoginRet();
            // 获取登录后的相关缓存信息
            WGPlatform.WGGetLoginRecord(loginRet);
            goodsRequest.tokenType = 1;
            goodsRequest.offerId = "YOUR_MIDAS_OFFER_ID";
            //用户的openid
            goodsRequest.openId = loginRet.open_id;

            // The token type and session fields depend on the login platform, QQ or WeChat. For
            // any other platform they stay at the request object's defaults.
            if (loginRet.platform == WeGame.QQPLATID) {
                //登录类型是qq登录
                goodsRequest.openKey = loginRet.getTokenByType(2);
                goodsRequest.sessionType = "kp_actoken";
                goodsRequest.sessionId = "openid";
            } else if (loginRet.platform == WeGame.WXPLATID) {
                //登录类型是wx登录
                goodsRequest.openKey = loginRet.getTokenByType(3);
                goodsRequest.sessionType = "wc_actoken";
                goodsRequest.sessionId = "hy_gameid";
            }
            goodsRequest.zoneId = "1";
            goodsRequest.pf = WGPlatform.WGGetPf("");
            goodsRequest.pfKey = WGPlatform.WGGetPfKey();
            goodsRequest.acctType = "common";
            // `url_params` passes straight through as the goods token URL. It is "" when absent.
            goodsRequest.goodsTokenUrl = payParam.optString("url_params");
            // The amount goes in as text, e.g. num 6 becomes "6". A missing `num` gives "0".
            goodsRequest.saveValue = num + "";
            goodsRequest.isCanChange = false;

            // When the JSON has "Debug": true, Midas is switched to its test environment and
            // logging is enabled before launch.
            if (payParam.optBoolean("Debug")) {
                //设置测试环境
                APMidasPayAPI.setEnv("test");
                //设置日志打开
                APMidasPayAPI.setLogEnable(true);
            }

            // Posting to the main looper runs `launchPay` on the main thread, whichever thread
            // `call` ran on. `call` therefore returns before payment starts.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    APMidasPayAPI.launchPay(activity, goodsRequest, new IAPMidasPayCallBack() {
                        @Override
                        public void MidasPayCallBack(APMidasResponse response) {
                            Log.d(TAG, "支付sdk回调应用");
                            // These results reach the game with callback code 0. The Midas result
                            // code is placed in the JSON `type` field, e.g. a cancel gives
                            // {"type":2,"tips":"用户取消","result":...}.
                            switch (response.resultCode) {
                                case 0:
                                    Log.e(TAG, "支付成功");
                                    callPluginMidasPayForGoodsBack(0, "支付成功", response.resultMsg);
                                    break;
                                case -1:
                                    Log.e(TAG, "支付出错");
                                    callPluginMidasPayForGoodsBack(-1, "支付出错",response.resultMsg);
                                    break;
                                case 2:
                                    Log.e(TAG, "用户取消");
                                    callPluginMidasPayForGoodsBack(2, "用户取消",response.resultMsg);
                                    break;
                                case 3:
                                    Log.e(TAG, "参数错误");
                                    callPluginMidasPayForGoodsBack(3, "参数错误",response.resultMsg);
                                default:
                                    Log.e(TAG, "支付其他问题：" + response.resultCode);
                                    callPluginMidasPayForGoodsBack(response.resultCode, "支付其他问题",response.resultMsg);
                            }

                        }

                        @Override
                        public void MidasPayNeedLogin() {
                            Log.e(TAG, "登录票据过期，请重新登录");
                            // An expired login is the one payment outcome reported with callback
                            // code -1.
                            callback(-1, "MidasPayNeedLogin");
                        }
                    });
                }
            });

        } catch (JSONException e) {
            // Only JSON parsing errors are caught here. Other exceptions propagate to
            // `ESTGameFunUtils.callOnGameProcess`, which only prints them.
            callback(-1, "exception:" + e.getMessage());
        }
    }


    /**
     * Wraps a payment result as JSON with `type`, `tips` and `result` and always sends it with
     * code 0. A failure while building the JSON is printed and sends nothing.
     */
    private void callPluginMidasPayForGoodsBack(int type, String tip, String result) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("tips", tip);
            json.put("result", result);

            Log.e(TAG, "callPluginMidasPayForGoodsBack :" + json);
            callback(0, json.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
