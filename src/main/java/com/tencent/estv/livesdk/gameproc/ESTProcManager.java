/*
 * Decides from a game message whether the live SDK should be quit and re-initialised: only when
 * both `type` and `data` are the string "1".
 */
package com.tencent.estv.livesdk.gameproc;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 关闭 SDK 和重新 SDK 的条件
 */
public class ESTProcManager {

    public static boolean isKillAndInitProc(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // `optString` turns missing keys into "" and numbers into their text, so
            // {"type":1,"data":1} also matches. Unparsable JSON returns false.
            if (TextUtils.equals(jsonObject.optString("type"),"1")
                    &&TextUtils.equals(jsonObject.optString("data"),"1")){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
