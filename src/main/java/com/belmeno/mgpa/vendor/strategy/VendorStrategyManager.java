/*
 * Keeps one process-wide strategy configuration parsed from a vendor JSON string and answers
 * membership questions about it. parseStrategyJson builds a fresh StrategyConfig, filling its
 * version, supported flag, strategy list (via parseStrategies) and scene id list (via parseIds).
 * containsId and containsStrategy read that config and return false until a parse has created one.
 * The json field is only a stored string: setJson does not parse it, and parsing takes its own
 * argument.
 */
package com.belmeno.mgpa.vendor.strategy;

import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.VendorStrategy;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class VendorStrategyManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static VendorStrategyManager sInstance;

    public String json = null;
    public StrategyConfig config = null;

    private VendorStrategyManager() {

    }

    private static void parseStrategies(String strategyValues, StrategyConfig ref) {
        // Entries are matched as written, without trimming, and names that getStrategy reports as
        // NOT_FOUND are dropped.
        String[] values = strategyValues.split(",");
        for (String value : values) {
            VendorStrategy match = VendorStrategy.getStrategy(value);
            if (match == VendorStrategy.NOT_FOUND) {
                continue;
            }

            ref.addStrategy(match);
        }
    }

    public static void parseIds(String strategyValues, StrategyConfig ref) {
        if (TextUtils.isEmpty(strategyValues)) {
            return;
        }

        // Example: "1,2,x" adds ids 1 and 2 and skips "x". An entry such as " 3" with a leading
        // space, or a number beyond int range, also fails Integer.parseInt and is skipped.
        String[] values = strategyValues.split(",");
        for (String value : values) {
            // values that are not numbers are skipped
            try {
              int id = Integer.parseInt(value);
             ref.addId(id);
            } catch (Exception e) {
                continue;
            }
        }
    }

    public static VendorStrategyManager getInstance() {
        if (sInstance == null) {
            synchronized (VendorStrategyManager.class) {
                if (sInstance == null) {
                    sInstance = new VendorStrategyManager();
                }
            }
        }

        return sInstance;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void parseStrategyJson(String json) {
        if (json == null) {
            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
            return;
        }

        try {
            LogUtil.debug("the vendor strategy json: %s", json);
            JSONObject jsonObject = new JSONObject(json);
            // config is replaced only after the text parses as JSON, so malformed input keeps the
            // previous config. An error after this point leaves a partly filled new config in
            // place.
            config = new StrategyConfig();

            String version = jsonObject.optString("Version", "");
            if (!TextUtils.isEmpty(version)) {
                config.version = version;
            }
            String func = "";
            // The literal key wins when both keys exist, and the presence of either key marks the
            // device supported even when its value is empty.
            if (jsonObject.has("SupportFunc")) {
                config.supported = true;
                func = jsonObject.optString("SupportFunc");
            } else if (jsonObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                config.supported = true;
                func = jsonObject.optString(VendorKey.STRATEGY_SUPPORT.getKeyStr());
            }
            if (!TextUtils.isEmpty(func)) {
                // Every bracket is removed, so a value like "[A,B]" splits into "A" and "B".
                if (func.contains("[") && func.contains("]")) {
                    func = func.replace("[","").replace("]","");
                }
                parseStrategies(func, config);
            }

            String scene = "";
            if (jsonObject.has("SupportScene")) {
                scene = jsonObject.optString("SupportScene");
            } else if(jsonObject.has(VendorKey.SCENE_SUPPORT.getKeyStr())) {
                scene = jsonObject.optString(VendorKey.SCENE_SUPPORT.getKeyStr());
            }
            if (!TextUtils.isEmpty(scene)) {
                parseIds(scene, config);
            }

            // IsSupport can only turn support on. A missing key or any value other than 1 leaves a
            // flag already set by a support key unchanged.
            int isSupport = jsonObject.optInt("IsSupport", 0);
            if (isSupport == 1) {
                config.supported = true;
            } else {
                LogUtil.debug("this vendor device don't support any strategy!");
            }
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.error("the vendor strategy json parse exception!");
        }
    }

    public  boolean containsId(int id) {
        if (config == null) {
            return false;
        }

        if (config.ids == null) {
            return false;
        }

        return config.ids.contains(id);
    }

    public boolean containsStrategy(VendorStrategy vendorStrategy) {
        if (config == null) {
            return false;
        }

        if (config.strategies == null) {
            return false;
        }
        return config.strategies.contains(vendorStrategy);
    }
}
