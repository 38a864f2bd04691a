/*
 * Names shared by both sides of host–plugin calls. Each nested interface holds one call's METHOD
 * name and the keys of its parameters, all implicitly public static final strings.
 */
package com.tencent.estv.shadow.common;

/**
 * 宿主和插件启动游戏相关常量
 *
 */

public interface CallGameConstant {

    interface ProcResetData {
        String METHOD = "ProcResetData";
    }

    interface ShareFun {
        String METHOD = "shareFun";
        String PARAM_APP_ID = "appId";
        String PARAM_URL = "url";
        String PARAM_IMG_URL = "imgUrl";
        String PARAM_TITLE = "title";
        String PARAM_DESC = "desc";
        String PARAM_SCENE = "scene";
        String PARAM_TYPE = "type";
    }

    interface OpenMSDKWebView {
        String METHOD = "OpenMSDKWebView";
        String PARAM_URL = "url";
        String PARAM_ORIENTATION = "orientation";
    }

    interface MidasPay {
        String METHOD = "MidasPay";
        String URL_PARAMS = "url_params";
        //购买数量
        String NUM = "num";
    }

    interface OpenBcSDK {
        String METHOD = "OpenBcSDK";
        String PARAMS = "params";
    }

    interface GetMSDKUrl {
        String METHOD = "GetMSDKUrl";
        String PARAM_URL = "url";
        /**
         * Input and result use the same key "url", so one key name serves both directions.
         */
        String RESULT_URL = "url";
    }

}
