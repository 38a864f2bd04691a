/*
 * Base for signed HTTP requests. Subclasses supply the JSON body (getParams) and the path
 * (getPath). doRequest joins HTTP_HOST and the path, appends the shared query and signature
 * headers in addCommParams, sends through HttpClient, parses the reply with Gson into BaseResp and
 * hands data or an error to a BaseResult. addCommParams fills the header map as a side effect.
 * doRequest works only because Java evaluates its arguments left to right, so addCommParams runs
 * before getHeader is read.
 */
package com.tencent.estv.livesdk.httprequest;

import android.net.Uri;
import android.os.Build;

import com.tencent.estv.http.HttpCallback;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {

    /**
     * Static and shared by every request. doRequest puts it in front of the path, so it must hold
     * the scheme and host before the first request.
     */
    public static String HTTP_HOST = "";
    /**
     * Static counter shared by all requests: the first signed URL gets seq=1, the next seq=2, and
     * so on. It is incremented without synchronization.
     */
    public static int REQUEST_SEQ = 1;
    private final Map<String, String> mHeaders = new HashMap<>();

    private String addCommParams(String baseUrl) {
        StringBuilder reqUrl = new StringBuilder("?");
        InitParamBean initParamBean = InitData.getInstance().initParamBean;

        reqUrl.append("sdk_appid=").append(initParamBean.sdkAppId).append("&");
        reqUrl.append("client_type=").append(1).append("&");
        reqUrl.append("app_type=").append(0).append("&");
        reqUrl.append("client_ver=").append(getClientVer()).append("&");
        // Post-increment, so the current value goes into the URL and the counter then advances.
        reqUrl.append("seq=").append(REQUEST_SEQ ++).append("&");
        reqUrl.append("userid=").append(initParamBean.gameUid).append("&");
        reqUrl.append("openid=").append(initParamBean.openId).append("&");
        // model is the only value that is URL-encoded. The others are appended as they are.
        reqUrl.append("model=").append(Uri.encode(initParamBean.model)).append("&");
        reqUrl.append("os_ver=").append(Build.VERSION.SDK_INT).append("&");
        reqUrl.append("area=").append(initParamBean.areaId).append("&");
        reqUrl.append("partition=").append(initParamBean.partition).append("&");
        reqUrl.append("platid=").append("1").append("&");
        reqUrl.append("account_type=").append(initParamBean.accountType);
        // The auth token header is added only when authInfo exists. Otherwise only X-ESTV-Token is
        // set.
        if (InitData.getInstance().authInfo != null){
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }
        // The signature covers the path, the query string including its leading "?", the body and
        // secretKey. doRequest calls getParams again to send the body, so a subclass must return
        // the same string on both calls or the signature won't match.
        String token = TGASHA256EncryptUtil.getToken(getPath(), 
                reqUrl.toString(), getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", token);
        return baseUrl + reqUrl.toString();
    }

    protected abstract String getParams();

    protected abstract String getPath();

    private String getClientVer(){
        // A pluginVersion of 0 falls back to the fixed client version string.
        if (InitData.getInstance().pluginVersion == 0){
            return "1900243027";
        }
        return String.valueOf(InitData.getInstance().pluginVersion);
    }

    public void doRequest(final Type type, final BaseResult<T> result){
        final String url = HTTP_HOST + getPath();
        HttpClient.getInstance().doRequest(addCommParams(url), getParams(),
                getHeader(), new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The declared type decides what data is deserialized into. A reply
                            // that is not successful passes its result code with an empty message.
                            BaseResp<T> baseResp =GsonUtils.fromJson(response, type);
                            if (baseResp.isSuccessful()){
                                result.onResult(baseResp.data);
                            }else{
                                result.onError(baseResp.result, "");
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            // Any parse failure, including a null baseResp, is reported as -1 with
                            // the exception message appended.
                            result.onError(-1, "响应解析出错" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        result.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * Returns the live map that addCommParams fills, so it is empty before the first signing.
     */
    public Map<String ,String> getHeader(){
        return mHeaders;
    }
}
