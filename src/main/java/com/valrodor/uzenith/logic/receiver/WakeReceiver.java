package com.valrodor.uzenith.logic.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrodor.uzenith.logic.service.GrayService;
import com.valrodor.uzenith.module.profile.ReminderScheduler;

/**
 * Receives the reminder alarm that ReminderScheduler arms below API 21 (action "com.wake.gray"),
 * does what JobSchedulerService.onStartJob does on newer systems, and wakes the guard service.
 */
public class WakeReceiver extends BroadcastReceiver {

    /**
     * The action of the alarm intent built by ReminderScheduler.createPendingIntent.
     */
    private static final String ACTION_WAKE = "com.wake.gray";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_WAKE.equals(intent.getAction())) {
            return;
        }

        ReminderScheduler.showSignRemind(context);

        try {
            context.startService(new Intent(context, WakeNotifyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard service: each start makes sure GrayService runs, and GrayService arms the next
     * reminder check. Sticky, so the system brings it back after killing it.
     */
    public static class WakeNotifyService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                startService(new Intent(this, GrayService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return START_STICKY;
        }
    }
}
