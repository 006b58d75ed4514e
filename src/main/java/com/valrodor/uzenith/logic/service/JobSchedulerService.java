/*
 * Job that shows the sign reminder and starts WakeNotifyService when it runs, then reports itself
 * finished. If the system stops the job or its task is removed, it starts GrayService and
 * WakeNotifyService instead.
 */
package com.valrodor.uzenith.logic.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.logic.receiver.WakeReceiver;
import com.valrodor.uzenith.module.profile.ReminderScheduler;

/**
 * 5.0以上服务拉活
 */
@TargetApi(21)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        ReminderScheduler.showSignRemind(UZenithApplication.sGlobalContext);
        UZenithApplication.sGlobalContext.startService(new Intent(UZenithApplication.sGlobalContext,
                WakeReceiver.WakeNotifyService.class));
        // The work above is only started, not awaited, so the job is finished at once with no
        // reschedule; returning false tells the system nothing is still running.
        jobFinished(params, false);
        return false;
    }



    void startGuardServices(){
        Intent intent = new Intent(UZenithApplication.sGlobalContext, GrayService.class);
        UZenithApplication.sGlobalContext.startService(intent);
        intent = new Intent(UZenithApplication.sGlobalContext,
                WakeReceiver.WakeNotifyService.class);
        UZenithApplication.sGlobalContext.startService(intent);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        startGuardServices();
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        startGuardServices();
    }
}
