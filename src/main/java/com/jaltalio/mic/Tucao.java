/*
 * Builds a support-page URL that carries a user's profile in encrypted form. getSupportUrl
 * URL-encodes the avatar address and nickname, makes a token from the MD5 of openId followed by
 * appKey, and joins these with the openid into a query-style string. It then DES-encrypts that
 * string with appKey as key material and appends the result as the data parameter. Two hex
 * encoders are used: byteToString, through the strDigits table, for the cipher output, and asHex,
 * by bit masking, for the digest. Both give two lowercase characters per byte, and the class holds
 * no state beyond its constant tables.
 */
package com.jaltalio.mic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Tucao {
    /**
     * Lookup table that maps a nibble value 0..15 to its hex digit, used by byteToArrayString.
     */
    private final static String[] strDigits = { "0", "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    private final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * 生成客诉关联QQ的URL
     * @param appId appId
     * @param appKey appKey
     * @param headImgUrl 头像地址
     * @param nickName 用户昵称
     * @param openId 用户openId
     * @return 完整的URL
     */
    public static String getSupportUrl(String appId, String appKey, String headImgUrl, String nickName, String openId) {
        // appId goes into the path as given, without URL encoding.
        StringBuilder supportUrl = new StringBuilder("https://support.qq.com/embed/app/" + appId);
        supportUrl.append("?");
        try {
            String newHeadImgUrl = URLEncoder.encode(headImgUrl, "UTF-8");
            String nickname = URLEncoder.encode(nickName, "UTF-8");
            // String.valueOf turns a null openId into the text "null", and appKey is appended with
            // no separator, so openId "123" and appKey "abc" give MD5 of "123abc".
            StringBuilder uin = new StringBuilder(String.valueOf(openId));
            uin.append(appKey);
            String token = getMD5(uin.toString());
            StringBuilder data = new StringBuilder();
            // The openid value is appended without encoding, and the trailing "&" is part of the
            // plaintext that gets encrypted.
            data.append("headimgurl=")
                    .append(newHeadImgUrl)
                    .append("&nickname=")
                    .append(nickname)
                    .append("&token=")
                    .append(token)
                    .append("&openid=")
                    .append(openId)
                    .append("&");
            // getBytes uses the platform default charset, so the encrypted bytes depend on it.
            byte[] bytes = data.toString().getBytes();
            // DESKeySpec reads the first 8 bytes of appKey. A shorter key makes desCrypto return
            // null, and StringBuilder then appends the text "null" as the data value.
            String desc = desCrypto(bytes, appKey);
            supportUrl.append("data=")
                    .append(desc);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not reached in practice; if it
            // were, the URL would end right after "?".
            e.printStackTrace();
        }
        return supportUrl.toString();
    }

    public static String desCrypto(byte[] datasource, String password) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 加密对象
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            // 加密，并把字节数组返回
            byte[] bct = cipher.doFinal(datasource);

            // The hex text is twice as long as the ciphertext, for example 16 cipher bytes become
            // 32 characters.
            return byteToString(bct);

        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byteToArrayString(byte bByte) {
      // Shifts the signed byte into the range 0..255 before splitting it: byte -85 becomes 171,
      // which is 10*16+11, so the result is "ab".
      int iRet  = bByte;
      if (iRet < 0) {
        iRet += 256;
      }
      int iD1  = iRet / 16;
      int iD2  = iRet % 16;
      return strDigits[iD1] + strDigits[iD2];
    }
  
    private static String byteToString(byte[] bByte) {
      StringBuffer sResult = new StringBuffer();
      for (int i = 0; i < bByte.length; ++i) {
          sResult.append(byteToArrayString(bByte[i]));
      }
      return sResult.toString();
    }

    public static String asHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i];
            // The int is sign-extended, but masking with 0xF0 and 0x0F keeps only the low byte's
            // nibbles: byte -85 (0x...AB) gives index 10 ('a') and index 11 ('b').
            chars[i * 2] = HEX_CHARS[(b & 0xF0) >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[b & 0x0F];
        }

        return new String(chars);
    }

    /**
     * 获取md5值
     */
    public static String getMD5(String uin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(uin.getBytes());
            // An MD5 digest is 16 bytes, so the token is always 32 hex characters.
            return asHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty token only if MD5 is unavailable, which the Java platform requires to
        // be present.
        return "";
    }
}
