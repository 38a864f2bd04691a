/*
 * Holds the string keys of remote config entries and gathers most of them into one JSON array,
 * collection, filled once when the class loads.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import org.json.JSONArray;

public class ConfigKey {
    /**
     * SWITCH is a suffix rather than a full key, and it is not put into collection.
     */
    public static final String SWITCH = "_switch";
    public static final String COMMUNITY_HIPPY_CONFIG = "community_hippy_config_android";
    /**
     * 插件更新配置
     */
    public static final String PLUGIN_UPDATE_CFG = "android_plugin_update_cfg";
    /**
     * 弹窗开关
     */
    public static final String POPUP_WIN_SWITCH = "popup_win_switch";
    public static final String ANDROID_HOLE_PHONE = "android_hole_phone";
    public static final String ANDROID_NOTCH_ADAPTER_SWITCH = "Android_notch_adapter_switch";
    /**
     * The file fetchers look up SKIN_UPDATE_CFG and PLUGIN_UPDATE_CFG in the auth info to get
     * their update config JSON.
     */
    public static final String SKIN_UPDATE_CFG = "android_skin_update_cfg";
    public static final String ANDROID_KILL_PROC_WHEN_EXIT_SWITCH = "android_kill_proc_when_exit_switch";
    /**
     * 弹窗请求时间间隔
     */
    public static final String POPUP_WIN_CD = "popup_win_cd";

    /**
     * 防沉迷开关
     */
    public static final String ANTI_ADDICTION_SWITCH = "anti_addiction_switch";
    /**
     * 防沉迷观看时长
     */
    public static final String ANTI_ADDICTION_WATCH_TIME = "anti_addiction_watch_time";

    /**
     * 主播关注开关
     */
    public static final String ANCHOR_SUB_SWITCH = "anchor_sub_switch";

    /**
     * One array is shared by every caller. It is not final, so assigning a new array would drop
     * every key the static block adds. The keys go in a fixed order, so index 0 holds
     * COMMUNITY_HIPPY_CONFIG and index 10 holds ANCHOR_SUB_SWITCH.
     */
    public static JSONArray collection = new JSONArray();

    static {
        collection.put(COMMUNITY_HIPPY_CONFIG);
        collection.put(PLUGIN_UPDATE_CFG);
        collection.put(POPUP_WIN_SWITCH);
        collection.put(ANDROID_HOLE_PHONE);
        collection.put(ANDROID_NOTCH_ADAPTER_SWITCH);
        collection.put(SKIN_UPDATE_CFG);
        collection.put(ANDROID_KILL_PROC_WHEN_EXIT_SWITCH);
        collection.put(POPUP_WIN_CD);
        collection.put(ANTI_ADDICTION_SWITCH);
        collection.put(ANTI_ADDICTION_WATCH_TIME);
        collection.put(ANCHOR_SUB_SWITCH);
    }
}
