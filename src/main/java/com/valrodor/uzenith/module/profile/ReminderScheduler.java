/*
 * Schedules periodic background work and shows a sign-in or sign-out reminder notification.
 * scheduleReminder picks a persisted periodic JobScheduler job when supported, or otherwise a
 * one-shot exact alarm that fires a broadcast intent carrying the caller's extras. showSignRemind
 * checks login, organisation config and workday, works out today's reminder times from stored
 * settings, and shows a notification when the current time equals one of them. A stored
 * "is_show_remind" preference limits the notification to once until a later call finds neither
 * time matching and sets it back to true.
 */
package com.valrodor.uzenith.module.profile;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.logic.service.JobSchedulerService;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.CompatUtils;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DeviceUtils;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.List;

public class ReminderScheduler {

    private static void scheduleAlarm(long start, Bundle b) {
        PendingIntent ro = createPendingIntent("gray_timing", b);
        AlarmManager am = (AlarmManager) UZenithApplication.sGlobalContext.getSystemService(Context.ALARM_SERVICE);
        // From API 19 AlarmManager.set may be delayed and batched by the system, so setExact is
        // used there to fire at the requested time.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, start, ro);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, start, ro);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJob(long interval) {
        // The job runs JobSchedulerService; scheduling again with the same job ID replaces the
        // earlier job.
        JobInfo.Builder builder = new JobInfo.Builder(5000,
                new ComponentName(UZenithApplication.sGlobalContext, JobSchedulerService.class));

        builder.setPeriodic(interval);
        // Persisting keeps the job across device reboots, which requires the app to hold the
        // boot-completed permission.
        builder.setPersisted(true);

        JobScheduler js = (JobScheduler) UZenithApplication.sGlobalContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.schedule(builder.build());
    }

    /**
     * 设置新的提醒.
     *
     * @param start    开始时间
     * @param interval 间隔时间
     * @param b        设置参数
     */
    public synchronized static void scheduleReminder(long start, long interval, Bundle b) {
        // The job path uses only interval and the alarm path only start and b, so each caller's
        // arguments are only partly used depending on the device.
        if (CompatUtils.isJobSchedulerSupported()) {
            scheduleJob(interval);
        } else {
            scheduleAlarm(start, b);
        }
    }

    /**
     * The action, data and type built here are fixed, so every call gives an equal intent under
     * the same request code, and FLAG_UPDATE_CURRENT reuses the existing PendingIntent with its
     * extras replaced; a new alarm therefore takes the place of the previous one instead of adding
     * another.
     */
    private static PendingIntent createPendingIntent(String taskName, Bundle jsonTask) {
        try {
            int RO_INTERVAL = 4951;
            Intent taskAlarm = new Intent("com.wake.gray");
            taskAlarm.setDataAndType(Uri.parse("taks/" + taskName), "taks/id");

            if (jsonTask != null)
                taskAlarm.putExtras(jsonTask);

            return PendingIntent.getBroadcast(UZenithApplication.sGlobalContext, RO_INTERVAL, taskAlarm,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned only when building the intent threw.
        return null;
    }

    /**
     * 显示签到/签退提醒
     */
    public synchronized static void showSignRemind(Context context) {
        try {
            // Returns early without touching the preference when there is no session, no
            // organisation config, or today is not a workday.
            if (!UserSession.isLoggedIn() || UserSession.getOrgConfig() == null
                    || isNonWorkday(UserSession.getOrgConfig().workday))
                return;

            // A setting turns its reminder on only when its stored value is 0; when it is missing,
            // the default of 1 leaves it off.
            boolean isShowInRemind = UserSession.getSystemInt("sign_in_rmind", 1) == 0;
            boolean isShowOutRemind = UserSession.getSystemInt("sign_out_rmind", 1) == 0;

            long currentTime = System.currentTimeMillis();
            long signInStartTime = getSignInRemindTime(currentTime).getTimeInMillis();
            long signOutEndTime = getSignOutRemindTime(currentTime).getTimeInMillis();

            String message;
            String content;
            // The sign-out check comes first, so if both reminders match at the same moment only
            // the sign-out text is shown.
            if (isShowOutRemind && Math.abs(currentTime - signOutEndTime) == 0) {
                message = context.getString(R.string.label_sign_out_remind);
                content = context.getString(R.string.msg_sign_remind);
            } else if (isShowInRemind && Math.abs(currentTime - signInStartTime) == 0) {
                message = context.getString(R.string.msg_sign_remind_title);
                content = context.getString(R.string.msg_sign_remind);
            } else {
                // Any call that matches neither time re-arms the flag, so the next matching call
                // can notify again.
                PreferenceUtils.putBoolean("is_show_remind", true);
                return;
            }

            // Cleared after showing, so a second matching call before the next re-arm shows
            // nothing.
            if (PreferenceUtils.getBoolean("is_show_remind", true)) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // show notification
                DeviceUtils2.showNotification(context, message, content, 22, intent, false);

                DeviceUtils.alert(UZenithApplication.sGlobalContext, "1");

                PreferenceUtils.putBoolean("is_show_remind", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isNonWorkday(List<String> workday) {
        // The weekday comes from a GMT+8 calendar, not the device time zone, and is turned into
        // the digit format used in the workday list.
        Calendar calendar = DateTimeUtils.getGmt8Calendar();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return !workday.contains(DateTimeUtils.toWeekdayDigit(dayOfWeek));
    }

    /**
     * Takes hour and minute from the stored sign-in time, or from the organisation's start of day
     * when none is stored, and sets them on a calendar built from currentTime; other fields stay
     * as built. For example, a stored 09:00 with a current time of 14:37:12 gives today at
     * 09:00:12 with the same milliseconds.
     */
    private synchronized static Calendar getSignInRemindTime(long currentTime) {
        long signInTime = UserSession.getSystemLong("sing_in_rmind_t",
                UserSession.getOrgConfig().getTodayStart().getTimeInMillis());
        Calendar result = DateTimeUtils.toCalendar(currentTime);
        Calendar rt = DateTimeUtils.toCalendar(signInTime);
        result.set(Calendar.HOUR_OF_DAY, rt.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, rt.get(Calendar.MINUTE));
        return result;
    }

    /**
     * Same rule as the sign-in time, using the stored sign-out time or the organisation's end of
     * day.
     */
    private synchronized static Calendar getSignOutRemindTime(long currentTime) {
        long signOutTime = UserSession.getSystemLong("sing_out_rmind_t",
                UserSession.getOrgConfig().getTodayEnd().getTimeInMillis());
        Calendar result = DateTimeUtils.toCalendar(currentTime);
        Calendar rt = DateTimeUtils.toCalendar(signOutTime);
        result.set(Calendar.HOUR_OF_DAY, rt.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, rt.get(Calendar.MINUTE));
        return result;
    }
}
