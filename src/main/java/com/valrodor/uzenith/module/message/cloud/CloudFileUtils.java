package com.valrodor.uzenith.module.message.cloud;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 云文档文件工具
 */
public class CloudFileUtils {

    private CloudFileUtils() {
    }

    /**
     * Whether the file name ends with one of the given endings, ignoring case. An ending may be
     * written with or without its dot ("jpg" and ".jpg" both match "photo.JPG", neither matches
     * "photojpg").
     */
    public static boolean hasFileEnding(String fileName, String[] endings) {
        if (TextUtils.isEmpty(fileName) || endings == null) {
            return false;
        }
        String name = fileName.trim().toLowerCase(Locale.US);
        for (String ending : endings) {
            if (TextUtils.isEmpty(ending)) {
                continue;
            }
            String suffix = ending.trim().toLowerCase(Locale.US);
            if (!suffix.startsWith(".")) {
                suffix = "." + suffix;
            }
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
