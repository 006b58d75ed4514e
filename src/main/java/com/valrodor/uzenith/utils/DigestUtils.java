package com.valrodor.uzenith.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and encodings used to derive stable, file-name-safe keys from user text.
 */
public class DigestUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes of value, 16 bytes long. The same text always gives the same bytes.
     */
    public static byte[] md5Bytes(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(value.getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of value, then lower-case hex of that Base64
     * text, so the result holds only 0-9 and a-f. "" gives "".
     */
    public static String base64ThenHex(String value) {
        String base64 = Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
        return toHex(base64.getBytes(UTF_8));
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }

        return new String(chars);
    }
}
