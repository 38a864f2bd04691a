/*
 * Helpers that read integer switches and config values from auth and tab config beans, read plugin
 * and skin versions from archives, list products from the InitData tab config, and show debug-only
 * toasts. The version readers extract a JSON file into FilePath.DIR_TMP, so FilePath.init must run
 * first. The product helpers read InitData's tabConfigBean and expect it to be set.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.estv.http.gson.JsonArray;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ESTUtil {

    private static final String TAG = "livesdk_ESTUtil";
    /**
     * Returned by the version readers when the archive entry or the field cannot be read.
     */
    public static int VERSION_UNKNOWN = -1;

    public static int getIntVal(String val) {
        // null or "" gives 0, and unparseable text such as "12a" or " 1" also gives 0 after the
        // stack trace is printed, so 0 cannot tell a real zero from bad input.
        if (TextUtils.isEmpty(val)) return 0;
        int intVal = 0;
        try {
            intVal = Integer.parseInt(val);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intVal;
    }

    public static void debugToast(final Context context, final String msg) {

        boolean isDebug = InitData.getInstance().localSwitch.Debug;

        if (!isDebug) {
            return;
        }

        // Posted to the main looper because Toast needs a Looper thread, so callers may use any
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static boolean getSwitch(AuthBean authBean, String key) {
        if (authBean == null || authBean.config_key == null) {
            return false;
        }

        Map<String, String> config_key = authBean.config_key;
        // Only a value that parses to exactly 1 counts: "1" and "01" are on, while "2", "true" or
        // a missing key are off.
        if (config_key.containsKey(key)) {
            String val = config_key.get(key);
            return ESTUtil.getIntVal(val) == 1;
        }

        return false;
    }

    public static boolean getSwitch(TabConfigBean tabConfigBean, String productId) {
        if (tabConfigBean == null) {
            return false;
        }

        if (tabConfigBean.product_tab_list == null) {
            return false;
        }

        if (TextUtils.isEmpty(productId)) {
            return false;
        }

        // The first entry with the product id decides, and later duplicates are ignored.
        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            if (productId.equals(entryTab.product_id)) {
                return entryTab.product_switch == 1;
            }

        }

        return false;
    }

    public static String getCfg(AuthBean authBean, String key) {
        if (authBean == null || authBean.config_key == null) {
            return null;
        }

        // null when the key is absent.
        return authBean.config_key.get(key);
    }

    public static int getPluginVersion(File plugin) {
        int version = VERSION_UNKNOWN;
        try {

            // Extracts config.json from the zip into DIR_TMP, over any earlier copy, then reads
            // its "version" int.
            FileUtils.copyFileFormZip(plugin, FilePath.PLUGIN_CONFIG, FilePath.DIR_TMP);

            String config = FileUtils.readFile2String(new File(FilePath.DIR_TMP, FilePath.PLUGIN_CONFIG), "UTF-8");

            JSONObject jsonObject = new JSONObject(config);

            version = jsonObject.optInt("version", VERSION_UNKNOWN);

        } catch (Exception e) {
            L.d(TAG, "getPluginVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    public static long getSkinVersion(File skin) {
        long version = VERSION_UNKNOWN;
        try {

            FileUtils.copyFileFormZip(skin, FilePath.PLUGIN_SKIN_CONFIG, FilePath.DIR_TMP);

            String config = FileUtils.readFile2String(new File(FilePath.DIR_TMP, FilePath.PLUGIN_SKIN_CONFIG), "UTF-8");

            JSONObject jsonObject = new JSONObject(config);

            // The skin version is the long build_time field, read from app_config.json the same
            // way.
            version = jsonObject.optLong("build_time", VERSION_UNKNOWN);

        } catch (Exception e) {
            L.d(TAG, "getSkinVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    public static JsonArray getAvailableProductList() {
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;

        JsonArray productList = new JsonArray();

        // Requires tabConfigBean to be set; a null or empty list gives an empty array.
        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0) {
            return productList;
        }

        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            // A product is listed as a {product_id, product_name} object if its product switch or
            // its H5 switch is 1.
            if (entryTab.product_switch == 1 || entryTab.h5_switch == 1) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("product_id", entryTab.product_id);
                jsonObject.addProperty("product_name", entryTab.product_name);
                productList.add(jsonObject);
            }
        }

        return productList;
    }

    public static boolean checkIfOpenedByH5(String productId) {
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;

        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0) {
            return false;
        }

        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            // Unlike getSwitch, every matching entry is checked, so a later duplicate with
            // h5_switch 1 still returns true; entries need a non-null product_id.
            if (entryTab.product_id.equals(productId) && entryTab.h5_switch == 1) {
                return true;
            }
        }

        return false;

    }

    public static String getBoxH5Url(String productId) {
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;

        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0) {
            return "";
        }

        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            // Returns the first matching entry's h5_url, which may be null; "" means no list or no
            // match.
            if (entryTab.product_id.equals(productId)) {
                return entryTab.h5_url;
            }
        }

        return "";

    }

}
