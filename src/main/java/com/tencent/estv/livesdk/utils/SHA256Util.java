/*
 * Hashes with SHA-256 and renders the digest as lower-case hex; FileUtils reuses both helpers.
 */
package com.tencent.estv.livesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {

    /**
     * SHA-256 of the UTF-8 bytes of str, as lower-case hex.
     */
    public static String getSHA256(String str) {
        // String.valueOf turns null into the text null, so getSHA256(null) hashes those four
        // characters instead of throwing.
        return toHex(digest().digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8)));
    }

    static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask gives 0..255 and %02x pads to two digits, so 10 becomes 0a, -1 becomes ff,
            // and a 32-byte digest becomes 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
