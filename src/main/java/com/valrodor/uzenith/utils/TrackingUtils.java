package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Page and session hooks for analytics. No analytics service is reachable here, so, like the
 * GrowingIO stand-in, the hooks record nothing; they exist so that every page reports its start
 * and end as the callers expect.
 */
public class TrackingUtils {

    private TrackingUtils() {
    }

    /** Called once from Application.onCreate. */
    public static void configureTracking() {
    }

    public static void initTracking(Context context) {
    }

    public static void resumeTracking(Activity activity) {
    }

    public static void pauseTracking(Activity activity) {
    }

    public static void startPageTrack(String pageName) {
    }

    public static void endPageTrack(String pageName) {
    }

    /** Called just before the web page ends its own process. */
    public static void reportError(Context context) {
    }
}
