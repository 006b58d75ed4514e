/*
 * Holds the most recently stored Activity through a weak reference in one eagerly created shared
 * instance, so that Activity can still be garbage collected.
 */
package com.valrodor.uzenith;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivityTracker {

    private WeakReference<Activity> activityRef;

    private static CurrentActivityTracker instance = new CurrentActivityTracker();

    private CurrentActivityTracker() {
    }

    public static CurrentActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity() {
        // Null before any set call, or after the Activity has been collected.
        return (activityRef != null) ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
