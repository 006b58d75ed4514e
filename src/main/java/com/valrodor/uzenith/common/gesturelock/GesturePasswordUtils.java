package com.valrodor.uzenith.common.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

/**
 * Stores and checks the gesture password. A drawn pattern is first encoded as text, then hashed;
 * only the hash is ever kept, in the private preference file "ge_pw".
 */
public class GesturePasswordUtils {

    private static final String PREFS_NAME = "ge_pw";

    private static final String KEY_PATTERN = "pattern";

    private static final String KEY_STATE = "state";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes each cell as its row digit followed by its column digit, in drawing order. Example:
     * top-left, centre, bottom-right gives "001122". A null list gives "".
     */
    public static String encodePattern(List<LockPatternView.Cell> cells) {
        StringBuilder builder = new StringBuilder();
        if (cells != null) {
            for (LockPatternView.Cell cell : cells) {
                if (cell != null) {
                    builder.append(cell.getRow()).append(cell.getColumn());
                }
            }
        }
        return builder.toString();
    }

    /**
     * SHA-256 of the UTF-8 text as 64 lowercase hex digits. A null or empty pattern, or a missing
     * digest, gives null, which never equals a saved hash.
     */
    public static String hashPattern(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(pattern.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the hash produced by hashPattern, replacing any earlier one. The write is synchronous.
     */
    public static void savePattern(Context context, String patternHash) {
        getPreferences(context).edit().putString(KEY_PATTERN, patternHash).commit();
    }

    /**
     * The saved hash, or "" when none has been saved.
     */
    public static String getSavedPattern(Context context) {
        return getPreferences(context).getString(KEY_PATTERN, "");
    }

    /**
     * Records the gesture lock state beside the saved hash; setup writes 2 once a pattern is
     * saved.
     */
    public static void setGestureState(Context context, int state) {
        getPreferences(context).edit().putInt(KEY_STATE, state).commit();
    }
}
