package com.tencent.estv.livesdk.utils;

public class TGASHA256EncryptUtil {

    /**
     * Hashes the four strings joined in this order with no separator. A null part becomes "null".
     */
    public static String getToken(String appkey, String flag_type, String openid, String timestamp) {
        String originString = appkey + flag_type + openid + timestamp;

        String token = SHA256Util.getSHA256(originString);

        return token;
    }

}
