package com.valrodor.uzenith.logic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrodor.uzenith.module.profile.ReminderScheduler;

/**
 * 保活服务: a sticky background service that keeps the sign reminder check armed. Each start
 * (from MainActivity, from JobSchedulerService when its job is stopped or the task is removed,
 * and from WakeReceiver.WakeNotifyService) schedules the next check again.
 */
public class GrayService extends Service {

    /**
     * ReminderScheduler.showSignRemind matches on hour and minute, so it is checked every minute.
     */
    private static final long REMIND_INTERVAL = 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Arms a periodic job from API 21, or below it a single alarm at the start of the next minute,
     * whose broadcast WakeReceiver turns into the next start of this service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            long now = System.currentTimeMillis();
            long nextMinute = (now / REMIND_INTERVAL + 1) * REMIND_INTERVAL;
            ReminderScheduler.scheduleReminder(nextMinute, REMIND_INTERVAL, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the system to recreate the service after it is killed, which schedules again.
        return START_STICKY;
    }
}
