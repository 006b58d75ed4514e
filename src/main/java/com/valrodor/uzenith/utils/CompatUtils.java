package com.valrodor.uzenith.utils;

import android.os.Build;

/**
 * Platform version checks for APIs that appeared, or stopped working, at a given SDK level.
 */
public class CompatUtils {

    private CompatUtils() {
    }

    /**
     * Context.getExternalFilesDir and the other Froyo storage APIs exist (API 8).
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Environment.isExternalStorageRemovable exists (API 9).
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * StatFs.getAvailableBytes exists (API 18).
     */
    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Window hardware acceleration and WebView.removeJavascriptInterface exist (API 11).
     */
    public static boolean supportsHardwareAcceleration() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The older WebView settings exist: WebView.freeMemory, WebSettings.setLoadWithOverviewMode
     * and setDomStorageEnabled (API 7), and setPluginState (API 8). Later versions keep them,
     * deprecated, so this is false only before API 8.
     */
    public static boolean supportsLegacyWebSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * WebView.freeMemory still does something; from API 19 it is deprecated and does nothing.
     */
    public static boolean shouldFreeMemory() {
        return Build.VERSION.SDK_INT < 19;
    }

    /**
     * JobScheduler exists (API 21); before that reminders use AlarmManager.
     */
    public static boolean isJobSchedulerSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * DocumentsContract.getDocumentId exists (API 19), so document uris can be resolved.
     */
    public static boolean supportsDocumentId() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
