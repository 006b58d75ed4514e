/*
 * Drives the real app screens against a local HrServer to check logout, forced logout on a 403
 * answer, the gesture lock, the password re-check before the payment records, and the update
 * check. Each test logs in or starts MainActivity through the helpers it shares with
 * SessionJobsTest, acts on views, dialogs and toasts, and then asserts on UserSession, stored
 * preferences and the server. Gestures are drawn by sending touch events to the cell centres of
 * LockPatternView. The static identity-check time is reset before every test, so a test that
 * passed the check cannot make a later one skip the password dialog.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.common.gesturelock.GesturePasswordUtils;
import com.valrodor.uzenith.common.gesturelock.LockPatternView;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.profile.PaymentRecordAdapter;
import com.valrodor.uzenith.module.profile.PaymentRecordFragment;
import com.valrodor.uzenith.module.profile.SettingsFragment;
import com.valrodor.uzenith.module.session.GestureSetupDialog;
import com.valrodor.uzenith.module.session.GestureUnlockDialog;
import com.valrodor.uzenith.module.session.LoginDialog;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;

import server.HrServer;

/** Jobs 8-12: logout, forced logout on HTTP 403, gesture lock, identity re-check, update check. */
public class SessionAccessJobsTest extends JobTestSupport {

    /** The identity check is remembered for a minute in a static field: each test starts unverified. */
    @Before
    public void forgetIdentityCheck() throws Exception {
        // The field is static, so the reflective access below has no instance and passes null as
        // the target.
        Field f = UserSession.class.getDeclaredField("lastVerifyTime");
        f.setAccessible(true);
        // With 0 as the last check time, any current clock reading is more than a minute later, so
        // the next protected page asks again.
        f.setLong(null, 0L);
    }

    /** Job 8: logout from Settings ends the session here and on the server, and goes back to MainActivity. */
    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        // The token is kept so that, after logging out, the server can be asked directly whether
        // it still accepts it.
        String token = login(EMPLOYEE).token;
        SettingsFragment settings = open(SettingsFragment.class, null);
        settings.getView().findViewById(R.id.settings_logout).performClick();
        // The latest dialog is the confirmation opened by the logout button; confirming it starts
        // the logout.
        latestDialog().findViewById(R.id.confirm).performClick();

        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        assertFalse(PreferenceUtils.containsDefault("u"));
        Intent next = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is a bit in the flags field, so it is tested with a mask rather than with
        // equality.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A raw request with the old token gets 403, which shows that the server ended the session
        // too, not only the app.
        assertEquals(403, statusWithToken("/login/status.json", token));
    }

    /** Job 9: when the server answers 403 (session expired), MainActivity logs out and asks for login again. */
    @Test
    public void expiredSessionForcesLogoutBackToLoginDialog() throws Exception {
        SessionJobsTest.loginPastWelcome(EMPLOYEE);
        ActivityController<MainActivity> app = SessionJobsTest.startApp();
        assertTrue(waitFor(() -> app.get().findViewById(R.id.sign_in) != null
                && app.get().findViewById(R.id.sign_in).isEnabled()));

        // Moving the server clock eight days ahead makes the live session count as expired on the
        // server, so the next request gets 403.
        server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(8)));
        // The reload broadcast makes the app send a new request, and that request meets the moved
        // clock.
        LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext)
                .sendBroadcast(new Intent("com.valrodor.uzenith.reload_index"));

        assertTrue(waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserSession.isLoggedIn());
        assertFalse(PreferenceUtils.containsDefault("u"));
        // Robolectric only records started activities, so the intent that returns to MainActivity
        // is read from the shadow.
        Intent back = shadowOf(app.get()).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Passing the recorded intent back to the same controller plays the return to
        // MainActivity, which should then offer the login dialog.
        app.newIntent(back);
        assertTrue(waitFor(() -> latestDialog() instanceof LoginDialog && latestDialog().isShowing()));
    }

    /** Job 10: the Settings switch sets a gesture (drawn twice), then turning it off needs that gesture. */
    @Test
    public void gestureLockSetAndTurnedOffInSettings() throws Exception {
        login(EMPLOYEE);
        SettingsFragment settings = open(SettingsFragment.class, null);
        ToggleButton gesture = settings.getView().findViewById(R.id.settings_switch_gesture);
        assertFalse(gesture.isToggleOn());

        gesture.performClick();
        Dialog setup = latestDialog();
        assertTrue(setup instanceof GestureSetupDialog);
        LockPatternView pad = setup.findViewById(R.id.gesturelock_pattern);
        // Cells are numbered 0 to 8 row by row, so 0, 4, 8 is the diagonal from top left to bottom
        // right.
        draw(pad, 0, 4, 8);
        assertEquals("请再次绘制手势密码", ((TextView) setup.findViewById(R.id.gesturelock_tips)).getText().toString());
        // Pending delayed work from the first drawing gets time to run before the confirming
        // drawing.
        pump(600);
        draw(pad, 0, 4, 8);
        assertTrue(waitFor(() -> !setup.isShowing()));
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(gesture.isToggleOn());
        // The "ge_lo" preference is the stored on or off state of the gesture lock that the switch
        // shows.
        assertTrue(PreferenceUtils.getBoolean("ge_lo", false));

        gesture.performClick();
        Dialog unlock = latestDialog();
        assertTrue(unlock instanceof GestureUnlockDialog);
        LockPatternView unlockPad = unlock.findViewById(R.id.gesturelock_pattern);
        // The top row 0, 1, 2 differs from the saved diagonal, so it is refused and the dialog
        // stays open.
        draw(unlockPad, 0, 1, 2);
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isShowing());
        draw(unlockPad, 0, 4, 8);
        assertTrue(waitFor(() -> !unlock.isShowing()));
        assertFalse(gesture.isToggleOn());
        assertFalse(PreferenceUtils.getBoolean("ge_lo", true));
    }

    /** Job 10 (rules): a too-short first drawing and a different confirmation are refused; backing out leaves it off. */
    @Test
    public void gestureSetupRefusesShortAndMismatchedPatterns() throws Exception {
        login(EMPLOYEE);
        SettingsFragment settings = open(SettingsFragment.class, null);
        ToggleButton gesture = settings.getView().findViewById(R.id.settings_switch_gesture);
        gesture.performClick();
        Dialog setup = latestDialog();
        LockPatternView pad = setup.findViewById(R.id.gesturelock_pattern);
        TextView tips = setup.findViewById(R.id.gesturelock_tips);
        String firstTip = tips.getText().toString();

        // Two cells are one fewer than the three-point minimum the toast asks for.
        draw(pad, 0, 1);
        assertEquals("至少连接3个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        // An unchanged tip shows that the too-short drawing did not count as the first step.
        assertEquals(firstTip, tips.getText().toString());
        pump(600);
        draw(pad, 0, 1, 2);
        pump(600);
        // The middle row 3, 4, 5 does not match the first drawing, the top row 0, 1, 2.
        draw(pad, 3, 4, 5);
        assertEquals("两次绘制不一致，请重新设置", ShadowToast.getTextOfLatestToast());
        pump(600);
        assertTrue(setup.isShowing());

        // The title bar's left view closes the setup dialog, which must leave the switch and the
        // preference off.
        setup.findViewById(R.id.title_bar_left).performClick();
        assertFalse(setup.isShowing());
        assertFalse(gesture.isToggleOn());
        assertFalse(PreferenceUtils.getBoolean("ge_lo", false));
    }

    /** Job 11: the insurance records page asks for the password (valid-pass) first; within a minute it does not ask again. */
    @Test
    public void paymentPageRechecksPasswordFirst() throws Exception {
        login(EMPLOYEE);
        RecyclerView list = openInsuranceRecords();
        // No records are loaded until the password has been checked.
        assertEquals(0, rows(list));
        Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.input_pwd)).setText(PASSWORD);
        ask.findViewById(R.id.confirm).performClick();

        // The seeded server holds three insurance records for this employee, so three rows mean
        // the list loaded after the check.
        assertTrue(waitFor(() -> rows(list) == 3));
        assertFalse(ask.isShowing());

        // The second opening falls within the minute that the first successful check is
        // remembered, so no password dialog should appear.
        closeDialogs();
        RecyclerView again = openInsuranceRecords();
        assertTrue(waitFor(() -> rows(again) == 3));
        // Passes when no dialog is showing, or when the showing dialog has no password field.
        assertFalse(latestDialog() != null && latestDialog().findViewById(R.id.input_pwd) != null && latestDialog().isShowing());
    }

    /** Job 11 (error path): a wrong password is refused by the server and no record is shown. */
    @Test
    public void paymentPageWrongPasswordShowsNothing() throws Exception {
        login(EMPLOYEE);
        RecyclerView list = openInsuranceRecords();
        Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.input_pwd)).setText("999999");
        ask.findViewById(R.id.confirm).performClick();

        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Extra time lets any late answer arrive before the list is shown to stay empty.
        pump(500);
        assertEquals(0, rows(list));
    }

    /** Jobs 10/11 (gesture branch): with a gesture lock set, the records page opens after the right gesture. */
    @Test
    public void paymentPageUnlocksWithGesture() throws Exception {
        login(EMPLOYEE);
        // The lock is switched on straight through the preference and the stored pattern, without
        // going through the setup dialog.
        PreferenceUtils.putBoolean("ge_lo", true);
        // The unlock below expects the drawing of cells 0, 4 and 8 to match this saved hash.
        GesturePasswordUtils.savePattern(UZenithApplication.sGlobalContext, GesturePasswordUtils.hashPattern("001122"));
        RecyclerView list = openInsuranceRecords();
        Dialog unlock = latestDialog();
        assertTrue(unlock instanceof GestureUnlockDialog);

        draw(unlock.findViewById(R.id.gesturelock_pattern), 0, 4, 8);

        assertTrue(waitFor(() -> !unlock.isShowing()));
        assertTrue(waitFor(() -> rows(list) == 3));
    }

    /** Job 12: a newer version below the minimum shows a forced update at start; "exit" closes the app. */
    @Test
    public void forcedUpdateAtStartExitsOnCancel() throws Exception {
        // The default seed is copied and changed instead of edited, so the shared server in other
        // tests keeps version 1.
        String seed = new String(Files.readAllBytes(Paths.get(HrServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        // The server then offers version 3 with a minimum of 2, above the installed version 1,
        // which makes the update forced.
        String newer = seed.replace("\"versionCode\": 1, \"versionName\": \"1.0\", \"minVersionCode\": 1",
                "\"versionCode\": 3, \"versionName\": \"3.0\", \"minVersionCode\": 2");
        // If the seed's text no longer matched the search string, the replace would change
        // nothing; this fails early in that case.
        assertNotEquals(seed, newer);
        Path seedFile = Files.createTempFile("seed-update", ".json");
        Files.write(seedFile, newer.getBytes(StandardCharsets.UTF_8));
        HrServer updateServer = HrServer.start(0, seedFile);
        // The app's API address is pointed at the second server, which serves the changed seed.
        AppUrls.apiUrl = updateServer.baseUrl();
        try {
            ActivityController<MainActivity> app = SessionJobsTest.startApp();
            assertTrue(waitFor(() -> updateDialog() != null));
            Dialog update = updateDialog();
            assertEquals("1. 新增外出签到拍照\n2. 修复若干问题",
                    ((TextView) update.findViewById(R.id.confirm_content)).getText().toString());
            TextView exit = update.findViewById(R.id.cancel);
            assertEquals("退出", exit.getText().toString());

            exit.performClick();

            // The cancel button, labelled for exit, finishes MainActivity instead of only closing
            // the dialog.
            assertTrue(app.get().isFinishing());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing());
            }
        } finally {
            updateServer.stop();
            Files.deleteIfExists(seedFile);
        }
    }

    /** Job 12 (no update): the Settings check reports the current version as the newest. */
    @Test
    public void settingsUpdateCheckReportsNewestVersion() throws Exception {
        login(EMPLOYEE);
        SettingsFragment settings = open(SettingsFragment.class, null);
        settings.getView().findViewById(R.id.settings_update).performClick();

        assertTrue(waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(updateDialog() == null);
    }

    // ------------------------------------------------------------------ steps

    private static RecyclerView openInsuranceRecords() {
        // A payment_type of 1 opens the insurance records, the page guarded by the identity check.
        Bundle args = new Bundle();
        args.putInt("payment_type", 1);
        return open(PaymentRecordFragment.class, args).getView().findViewById(R.id.common_list);
    }

    private static int rows(RecyclerView list) {
        // Rows are counted from the adapter's items, not from laid-out child views, so the count
        // does not depend on scrolling or layout.
        return ((PaymentRecordAdapter) list.getAdapter()).getItems().size();
    }

    /** The showing dialog titled "应用更新", or null. */
    private static Dialog updateDialog() {
        // Scans every dialog shown during the test and returns the first that is still showing
        // with that title; contentEquals is needed because getText gives a CharSequence.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.confirm_title);
            if (d.isShowing() && title != null && "应用更新".contentEquals(title.getText())) {
                return d;
            }
        }
        return null;
    }

    /** Draws through the given cells (0-8, row by row) with one finger. */
    private static void draw(LockPatternView pad, int... cells) {
        // Pending work is run first so the pad has been laid out; a width of 0 would put every
        // touch at the padding corner.
        pump(100);
        assertTrue(pad.getWidth() > 0);
        // Each cell is a third of the inner size; for a 300 px wide pad without padding, w is 100
        // and cell 4 centres at x = 1 × 100 + 50 = 150.
        float w = (pad.getWidth() - pad.getPaddingLeft() - pad.getPaddingRight()) / 3f;
        float h = (pad.getHeight() - pad.getPaddingTop() - pad.getPaddingBottom()) / 3f;
        // Every event shares one down time, and each later event is 20 ms after the one before,
        // which forms one gesture.
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = pad.getPaddingLeft() + (cells[i] % 3) * w + w / 2;
            y = pad.getPaddingTop() + (cells[i] / 3) * h + h / 2;
            // The first cell starts the gesture with DOWN and each later cell continues it with
            // MOVE.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        // The finger lifts at the last cell, 20 ms after the last move, which ends the drawing.
        MotionEvent up = MotionEvent.obtain(t, t + cells.length * 20, MotionEvent.ACTION_UP, x, y, 0);
        pad.dispatchTouchEvent(up);
        up.recycle();
    }

    /**
     * Sends a bare GET with the token in the "ytoken" header and returns only the HTTP status.
     */
    private int statusWithToken(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("ytoken", token);
        try {
            // getResponseCode returns a 4xx status such as 403 as a number rather than throwing.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
