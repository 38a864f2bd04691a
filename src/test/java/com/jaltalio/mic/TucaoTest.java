/*
 * Checks that Tucao.getSupportUrl builds the embedded support URL from the app id. Its data
 * parameter is the hex of a DES encryption, keyed with the app key, of a URL-encoded query holding
 * the image URL, nickname, token and openid. The token is the hex MD5 of openid followed by the
 * app key.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

public class TucaoTest {
    @Test
    public void supportUrlCarriesMd5TokenAndDesData() throws Exception {
        String url = Tucao.getSupportUrl("4096", "appkey12", "http://a.b/i.png", "Nick Name", "openid1");

        String prefix = "https://support.qq.com/embed/app/4096?data=";
        assertTrue(url, url.startsWith(prefix));
        Cipher des = Cipher.getInstance("DES");
        // DESKeySpec uses the key's first 8 bytes, and "appkey12" is exactly 8; plain "DES"
        // selects the JCE default ECB mode with PKCS5 padding.
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("appkey12".getBytes())));
        String data = new String(des.doFinal(HexFormat.of().parseHex(url.substring(prefix.length()))));
        String token = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("openid1appkey12".getBytes()));
        // The query is URL-encoded, so the space in "Nick Name" becomes "+", and every pair, the
        // last one included, ends with "&".
        assertEquals("headimgurl=http%3A%2F%2Fa.b%2Fi.png&nickname=Nick+Name&token=" + token + "&openid=openid1&", data);
    }
}
