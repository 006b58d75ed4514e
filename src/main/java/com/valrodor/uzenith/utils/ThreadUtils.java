package com.valrodor.uzenith.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private static Thread mainThread;
    private static Handler mainHandler;

    static {
        // Captured once at class load, so isMainThread is a plain reference check.
        mainThread = Looper.getMainLooper().getThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts a {@code Runnable} to the default main thread handler.
     */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Posts a {@code Runnable} to the default main thread handler with a specified delay.
     */
    public static void postDelayed(Runnable task, long delayInMillis) {
        mainHandler.postDelayed(task, delayInMillis);
    }

    /**
     * Runs inline when already on the main thread, so the task finishes before this returns;
     * otherwise it is queued.
     */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread())
            task.run();
        else
            post(task);
    }

    public static boolean isMainThread() {
        return mainThread == Thread.currentThread();
    }

}
