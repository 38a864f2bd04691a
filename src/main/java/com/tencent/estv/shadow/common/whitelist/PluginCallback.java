package com.tencent.estv.shadow.common.whitelist;

/**
 * Called with a result code from Constant and a JSON string.
 */
public interface PluginCallback {
    /**
     * @param result 结果码，详见Constant CALLBACK_FAIL
     * @param json   结果数据
     */
    void onResult(int result, String json);
}
