package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.logic.receiver.WakeReceiver;
import com.valrodor.uzenith.logic.service.GrayService;
import com.valrodor.uzenith.logic.service.JobSchedulerService;
import com.valrodor.uzenith.module.ImageGetterActivity;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.profile.ProfileEditFragment;
import com.valrodor.uzenith.module.profile.ReminderScheduler;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.PushUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Jobs 51-55: photo pick and crop, device registration, push and reminder notifications, keep-alive. */
public class BackgroundJobsTest extends JobTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The session is static: left logged in, the next test class's app start would post this
     * device registration with a stale token, and the 403 would log out with a toast.
     */
    @After
    public void logOut() {
        UserSession.setLoginResult(new LoginResult(), false);
    }

    /**
     * Job 51: the avatar page picks a gallery photo through ImageGetterActivity, which hands the
     * file to the page; the page opens the crop screen (request 5) on it and shows the crop result.
     * CropActivity itself cannot run on this host: Fresco 0.14.1 decodes through its native
     * library (see the report).
     */
    @Test
    public void pickedPhotoGoesToCropAndTheCropComesBack() throws Exception {
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ProfileEditFragment page = open(ProfileEditFragment.class, null);
        Activity host = page.getActivity();
        View tips = page.getView().findViewById(R.id.edit_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());

        page.getView().findViewById(R.id.edit_photo).performClick();
        clickRow(latestDialog(), "从相册选择");
        ImageGetterActivity getter = Robolectric.buildActivity(ImageGetterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(getter).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(getter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(getter.isFinishing());

        ShadowActivity.IntentForResult toCrop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), toCrop.intent.getStringExtra("src_path"));
        // What CropActivity returns: the saved crop's path in "output".
        shadowOf(host).receiveResult(toCrop.intent, Activity.RESULT_OK,
                new Intent().putExtra("output", new File(app.getCacheDir(), "crop_temp.jpg").getPath()));
        assertEquals(View.GONE, tips.getVisibility());
    }

    /** Job 52: after login the registration loop posts the push client id, and stops once stored. */
    @Test
    public void deviceRegistrationStoresThePushClientId() throws Exception {
        login(EMPLOYEE);
        String clientId = PushUtils.getClientId();
        assertNotNull(clientId);

        UZenithApplication.sendDevId();
        // The loop's attempt count is static and a success does not reset it, so earlier app starts
        // in this process may have reached the sixth message of a round, which waits an hour first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        assertTrue(waitFor(() -> PreferenceUtils.getBoolean("updev", false)));
        assertEquals(clientId, server.deviceClientId(EMPLOYEE));
    }

    /** Job 53: a Getui pass-through message becomes a notification that opens the app. */
    @Test
    public void pushMessageShowsNotification() throws Exception {
        Intent push = new Intent("com.igexin.sdk.action.uzenith");
        push.putExtra("action", 10001);
        push.putExtra("payload", "明天上午十点全员大会".getBytes("UTF-8"));
        app.sendBroadcast(push);
        pump(200);

        Notification n = shadowOf(notifications()).getNotification(21);
        assertNotNull(n);
        assertEquals("明天上午十点全员大会", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(R.string.label_msg), shadowOf(n).getContentTitle().toString());
        assertTrue(PreferenceUtils.getBoolean("hasM", false));
    }

    /** Job 54: MainActivity starts the keep-alive service, which arms job 5000; the wake alarm restarts it. */
    @Test
    public void keepAliveServiceArmsTheReminderJobAndWakeReceiverRestartsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        Intent gray = nextStartedService(GrayService.class);
        Robolectric.buildService(GrayService.class, gray).create().startCommand(0, 1);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(5000);
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

        Intent wake = new Intent("com.wake.gray");
        wake.setDataAndType(Uri.parse("taks/gray_timing"), "taks/id");
        // Robolectric registers manifest receivers by action only and so drops this typed intent;
        // the class is named, as the matching alarm intent would reach it on a device.
        wake.setClass(app, WakeReceiver.class);
        app.sendBroadcast(wake);
        pump(100);
        Intent guard = nextStartedService(WakeReceiver.WakeNotifyService.class);
        Robolectric.buildService(WakeReceiver.WakeNotifyService.class, guard).create().startCommand(0, 1);
        nextStartedService(GrayService.class);

        // A stopped job starts both guard services again.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStopJob(null);
        nextStartedService(GrayService.class);
        nextStartedService(WakeReceiver.WakeNotifyService.class);
    }

    /** Job 55: with the sign-in reminder on and its minute reached, the reminder job shows a notification. */
    @Test
    public void reminderJobShowsSignInReminderAtItsMinute() throws Exception {
        login(EMPLOYEE);
        // A company that works every day, so today is a workday whenever the test runs.
        UserSession.getOrgConfig().workday = Arrays.asList("1", "2", "3", "4", "5", "6", "7");
        UserSession.putSystemInt("sign_in_rmind", 0);
        awayFromMinuteEnd();
        UserSession.putSystemLong("sing_in_rmind_t", System.currentTimeMillis());

        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);

        Notification n = shadowOf(notifications()).getNotification(22);
        assertNotNull(n);
        assertEquals(app.getString(R.string.msg_sign_remind_title), shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.msg_sign_remind), shadowOf(n).getContentText().toString());
    }

    /** Job 55 rules: a switched-off reminder shows nothing; a shown one is not repeated within its minute. */
    @Test
    public void reminderIsSilentWhenOffAndShownOncePerMinute() throws Exception {
        login(EMPLOYEE);
        UserSession.getOrgConfig().workday = Arrays.asList("1", "2", "3", "4", "5", "6", "7");
        awayFromMinuteEnd();
        UserSession.putSystemLong("sing_in_rmind_t", System.currentTimeMillis());
        ShadowNotificationManager shown = shadowOf(notifications());

        ReminderScheduler.showSignRemind(app);
        assertEquals(0, shown.size());

        UserSession.putSystemInt("sign_in_rmind", 0);
        ReminderScheduler.showSignRemind(app);
        assertEquals(1, shown.size());
        notifications().cancelAll();
        ReminderScheduler.showSignRemind(app);
        assertEquals(0, shown.size());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next started service of that class, skipping others started meanwhile. */
    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** Reminders match on the minute: keep the set time and the check in the same minute. */
    private static void awayFromMinuteEnd() throws InterruptedException {
        long intoMinute = System.currentTimeMillis() % 60000;
        if (intoMinute > 57000) {
            Thread.sleep(60000 - intoMinute + 100);
        }
    }

    private static void clickRow(Dialog sheet, String text) {
        assertTrue(clickText(sheet.getWindow().getDecorView(), text));
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
