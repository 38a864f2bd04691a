/*
 * Builds a URL that carries extra query parameters. getMsdkUrl first asks one of two classes,
 * loaded by name through reflection, to encode the URL. If neither gives text, it appends the
 * static MSDK_PARAM stored by setMsdkParam. getMsdkParam runs getMsdkUrl on a fixed base ending in
 * "?" and strips that base, leaving only the query part.
 */
package com.tencent.estv.livesdk.utils;

import java.lang.reflect.Method;

public class MSDKUtil {
    /**
     * Fallback query text read by both getters; it stays empty until setMsdkParam is called.
     */
    private static String MSDK_PARAM = "";

    /**
     * 获取参数代码
     */
    public static String getMsdkParam() {
        String url = MSDKUtil.getMsdkUrl("https://estv.tencent.com/?");
        url = url.replace("https://estv.tencent.com/?", "");
        if (StringUtils.isEmpty(url)) {
            L.d("livesdk_getMsdkParams", "外部设置:" + url);
            url = MSDK_PARAM;
        }
        return url;
    }


    /**
     * 获取地址代码
     */
    public static String getMsdkUrl(String url) {
        String result = "";
        try {
            Class<?> clsWGPlatform_V3 = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method WGGetEncodeUrl = clsWGPlatform_V3.getDeclaredMethod("WGGetEncodeUrl", String.class);
            // The target method is static, so invoke gets a null receiver; any reflection failure
            // falls through to the second class.
            result = (String) WGGetEncodeUrl.invoke(null, url);
            L.d("livesdk_getMsdkParams", "V3版本:" + result);
        } catch (Exception error) {
            try {
                Class<?> clsWGPlatform_V5 = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method getEncodeUrl = clsWGPlatform_V5.getDeclaredMethod("getEncodeUrl", String.class);
                result = (String) getEncodeUrl.invoke(null, url);
                L.d("livesdk_getMsdkParams", "V5版本:" + result);
            } catch (Exception v5Error) {
                L.d("livesdk_getMsdkParams", "获取MSDK_PARAMS失败");
            }
        }

        // Fallback used when both lookups failed or returned nothing. With MSDK_PARAM "p=1": "x?"
        // gives "x?p=1", "x?b=2" gives "x?b=2&p=1", and "x" gives "x?p=1". url must be non-empty
        // here, since substring on an empty string throws.
        if (StringUtils.isEmpty(result) && StringUtils.isNotEmpty(MSDK_PARAM)) {
            String lastStr = url.substring(url.length() - 1);
            if ("?".equals(lastStr)) {
                result = url + MSDK_PARAM;
            } else if (url.contains("?")) {
                result = url + "&" + MSDK_PARAM;
            } else {
                result = url + "?" + MSDK_PARAM;
            }
        }
        return result;
    }

    public static void setMsdkParam(String msdkParam) {
        MSDK_PARAM = msdkParam;
    }
}
