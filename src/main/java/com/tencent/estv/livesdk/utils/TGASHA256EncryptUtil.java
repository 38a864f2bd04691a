/*
 * Makes a request token by SHA-256 hashing path, query, body and secret key joined without
 * separators.
 */
package com.tencent.estv.livesdk.utils;

public class TGASHA256EncryptUtil {

    public static String getToken(String path, String query, String body, String secretKey) {
        String originString = path + query + body + secretKey;

        return SHA256Util.getSHA256(originString);
    }

}
