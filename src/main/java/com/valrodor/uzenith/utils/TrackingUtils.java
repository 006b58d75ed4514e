package com.valrodor.uzenith.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and session tracking beside the GrowingIO agent, which only hooks clicks and fragment
 * visibility. Pages are named by the callers (fragments use their page name without "Fragment"),
 * activities by their class name. Each page's view count and total visible time are kept and saved
 * in the "tracking" preferences when an activity pauses and before the process is killed.
 */
public class TrackingUtils {
    private static final String TAG = "TrackingUtils";
    private static final String PREFS_NAME = "tracking";
    private static final String KEY_COUNT = "count_";
    private static final String KEY_DURATION = "duration_";
    private static final String KEY_SESSIONS = "sessions";

    /**
     * Pages shown at the moment, with the elapsed-realtime they were started at.
     */
    private static final Map<String, Long> openPages = new HashMap<String, Long>();
    /**
     * Counts and durations not saved yet: page name to {views, milliseconds}.
     */
    private static final Map<String, long[]> pendingStats = new HashMap<String, long[]>();

    private static boolean enabled;
    private static Context appContext;
    private static int resumedActivities;
    private static int pendingSessions;

    private TrackingUtils() {
    }

    /**
     * Turns tracking on; called once from Application.onCreate. Nothing is recorded before it.
     */
    public static synchronized void configureTracking() {
        enabled = true;
        Log.d(TAG, "tracking configured");
    }

    /**
     * Gives the application context the statistics are saved with.
     */
    public static synchronized void initTracking(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Starts the activity's page; a first resumed activity also starts a session.
     */
    public static synchronized void resumeTracking(Activity activity) {
        if (!enabled || activity == null) {
            return;
        }
        if (appContext == null) {
            initTracking(activity);
        }
        if (resumedActivities == 0) {
            pendingSessions++;
            Log.d(TAG, "session start, channel " + getChannel());
        }
        resumedActivities++;
        startPageTrack(activity.getClass().getName());
    }

    /**
     * Ends the activity's page and saves what has been collected so far.
     */
    public static synchronized void pauseTracking(Activity activity) {
        if (!enabled || activity == null) {
            return;
        }
        endPageTrack(activity.getClass().getName());
        if (resumedActivities > 0) {
            resumedActivities--;
        }
        save(false);
    }

    /**
     * 页面开始显示
     * <br/>A second start of a page that is already open restarts its timer.
     */
    public static synchronized void startPageTrack(String pageName) {
        if (!enabled || TextUtils.isEmpty(pageName)) {
            return;
        }
        openPages.put(pageName, SystemClock.elapsedRealtime());
    }

    /**
     * 页面结束显示
     * <br/>Counts one view of the page and adds its visible time. An end without a start is
     * ignored.
     */
    public static synchronized void endPageTrack(String pageName) {
        if (!enabled || TextUtils.isEmpty(pageName)) {
            return;
        }
        Long start = openPages.remove(pageName);
        if (start == null) {
            return;
        }
        long duration = Math.max(0, SystemClock.elapsedRealtime() - start);
        long[] stats = pendingStats.get(pageName);
        if (stats == null) {
            stats = new long[2];
            pendingStats.put(pageName, stats);
        }
        stats[0]++;
        stats[1] += duration;
        Log.d(TAG, "page " + pageName + " shown " + duration + " ms");
    }

    /**
     * 进程即将结束时调用
     * <br/>Ends every open page and saves the statistics at once, since the caller kills the
     * process right after.
     */
    public static synchronized void reportError(Context context) {
        if (!enabled) {
            return;
        }
        if (appContext == null) {
            initTracking(context);
        }
        String[] pages = openPages.keySet().toArray(new String[0]);
        for (String page : pages) {
            endPageTrack(page);
        }
        resumedActivities = 0;
        save(true);
    }

    private static void save(boolean now) {
        if (appContext == null || (pendingStats.isEmpty() && pendingSessions == 0)) {
            return;
        }
        try {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, long[]> entry : pendingStats.entrySet()) {
                String page = entry.getKey();
                long[] stats = entry.getValue();
                editor.putLong(KEY_COUNT + page, prefs.getLong(KEY_COUNT + page, 0) + stats[0]);
                editor.putLong(KEY_DURATION + page, prefs.getLong(KEY_DURATION + page, 0) + stats[1]);
            }
            editor.putLong(KEY_SESSIONS, prefs.getLong(KEY_SESSIONS, 0) + pendingSessions);
            if (now) {
                editor.commit();
            } else {
                editor.apply();
            }
            pendingStats.clear();
            pendingSessions = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getChannel() {
        Configuration configuration = GrowingIO.getInstance().getConfiguration();
        return configuration != null ? configuration.getChannel() : null;
    }
}
