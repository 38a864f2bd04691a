/*
 * Holds only shared constants: string keys whose values mostly match their names, plugin part
 * keys, callback result codes and source ids.
 */
package com.tencent.estv.shadow.common;

/**
 * 专门收集静态值的类，不要在这个类里面写入任何代码
 *
 */

public final class Constant {

    /**
     * 公共日志标志
     */
    public static final String LOG_PREFIX = "livesdk_";
    /**
     * Unlike the other KEY_ constants, its value drops the KEY_ prefix.
     */
    public static final String KEY_PLUGIN_ZIP_PATH = "PLUGIN_ZIP_PATH";

    /**
     * 业务字段
     */
    public static final String KEY_ACTIVITY_CLASSNAME = "KEY_ACTIVITY_CLASSNAME";
    public static final String KEY_OPEN_URL = "KEY_OPEN_URL";
    public static final String KEY_EXTRAS = "KEY_EXTRAS";
    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final String KEY_MULTI_PROCESS = "KEY_MULTI_PROCESS";

    public static final String KEY_PLUGIN_PART_KEY = "KEY_PLUGIN_PART_KEY";
    public static final String PART_KEY_PLUGIN_MAIN_APP = "shadow-app";

    /**
     * Result codes passed to PluginCallback.onResult: 0 means success, and the negative values
     * mean failure or timeout.
     */
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAIL = -1;
    public static final int CALLBACK_TIMEOUT = -2;

    public static final int FROM_ID_PRELOAD = 1000;
    public static final int FROM_ID_START_ACTIVITY = 1002;
}
