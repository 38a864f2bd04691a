// Stand-in for BcSDK's Android game caller (outside code, not available here): BcSDK reports to an
// Android game through the callback set here.
package com.tencent.estvbc.manager.gamecaller;

public class AndroidCaller {
    private static final AndroidCaller INSTANCE = new AndroidCaller();
    private volatile CallBack mCallBack;

    public interface CallBack {
        void onCall(String retJson);
    }

    public static AndroidCaller getInstance() {
        return INSTANCE;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void call(String json) {
        CallBack callBack = mCallBack;
        if (callBack != null) {
            callBack.onCall(json);
        }
    }
}
