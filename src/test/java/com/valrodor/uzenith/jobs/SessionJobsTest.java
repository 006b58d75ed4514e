/*
 * Checks the path from app start to a working session: the launcher target, the first-run and
 * upgrade guide, login by phone and password, the SMS password reset, the welcome step and the
 * restore of a saved session. Tests start MainActivity through startApp, which marks the guide as
 * already seen, then drive dialogs and activities by clicking views and wait for server answers
 * before asserting on UserSession, preferences and toasts. The other tests file reuses startApp
 * and loginPastWelcome. loginPastWelcome goes through the repository to mark the welcome step done
 * on the server, so tests can start already past it.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.logic.service.GrayService;
import com.valrodor.uzenith.module.MainActivity;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.index.IndexFragment;
import com.valrodor.uzenith.module.profile.RetrievePwdFragment;
import com.valrodor.uzenith.module.profile.info.PersonalInfoFragment;
import com.valrodor.uzenith.module.session.LoginDialog;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.session.WelcomeDialog;
import com.valrodor.uzenith.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 1-6: app start, guide pages, login dialog, SMS password reset, welcome step, saved session. */
public class SessionJobsTest extends JobTestSupport {

    /** Job 1: the launcher starts MainActivity, the keep-alive service, and after 1 s the first-run guide. */
    @Test
    public void launcherStartsMainActivityServiceAndFirstRunGuide() throws Exception {
        // The application object must already have set its static context and a version code of 1,
        // which the "vn" checks below compare against.
        assertTrue(UZenithApplication.sGlobalContext != null && UZenithApplication.sVersionCode == 1);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, which starts the keep-alive
        // service at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(GrayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // No dialog is showing right after start, because the guide only comes after a delay.
        assertNull(latestDialog());

        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.pager) != null));
        assertTrue(main.findViewById(R.id.main_root).getBackground() instanceof ColorDrawable);
        // After the guide, "vn" holds the current version code, so the guide is not shown again on
        // the next start.
        assertEquals(1, PreferenceUtils.getInt("vn", -1));
    }

    /** Job 2: after an upgrade the guide shows; "done" appears on the last page and leads to the login dialog. */
    @Test
    public void guideAfterUpgradeLeadsToLoginDialog() throws Exception {
        // A stored version of 0 is lower than the installed 1, which is treated as an upgrade, so
        // the guide shows again.
        PreferenceUtils.putInt("vn", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.pager) != null));
        Dialog guide = latestDialog();
        ViewPager pager = guide.findViewById(R.id.pager);
        View done = guide.findViewById(R.id.done);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, done.getVisibility());

        // Page index 2 is the last of the three, the only one where the done button is visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        pump(500);
        // The fade-out animation never ends here (no frames are drawn); end it as its listener does.
        if (guide.isShowing()) {
            guide.dismiss();
        }

        assertTrue(waitFor(() -> latestDialog() instanceof LoginDialog && latestDialog().isShowing()));
        assertEquals(1, PreferenceUtils.getInt("vn", -1));
    }

    /** Job 3: the login dialog logs in with phone and password, keeps the session and moves on to welcome. */
    @Test
    public void loginDialogLogsInAndShowsWelcome() throws Exception {
        startApp();
        LoginDialog dialog = waitForLoginDialog();
        // The phone is typed with spaces, and the same spaced text is expected back in the
        // preference below.
        typeCredentials(dialog, "138 0000 0002", PASSWORD);
        dialog.findViewById(R.id.login_confirm).performClick();

        assertTrue(waitFor(() -> latestDialog() instanceof WelcomeDialog));
        assertFalse(dialog.isShowing());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("李娜", UserSession.getEmployee().name);
        // The saved "u" preference must include the current token, which is what lets a later
        // start restore the session.
        assertTrue(PreferenceUtils.getString("u", "").contains(UserSession.getLoginResult().token));
        assertEquals("138 0000 0002", PreferenceUtils.getString("u_phnoe", ""));
    }

    /** Job 3 (error path): a wrong password is refused with the server's message and the dialog stays. */
    @Test
    public void loginDialogWrongPasswordShowsServerMessage() throws Exception {
        startApp();
        LoginDialog dialog = waitForLoginDialog();
        typeCredentials(dialog, EMPLOYEE, "999999");
        dialog.findViewById(R.id.login_confirm).performClick();

        assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused login leaves the dialog open so the user can correct the input.
        assertTrue(dialog.isShowing());
        assertFalse(UserSession.isLoggedIn());
    }

    /** Job 4: reset the password by SMS from the login dialog; the phone comes back and the new password works. */
    @Test
    public void smsPasswordResetReturnsPhoneToLoginDialog() throws Exception {
        ActivityController<MainActivity> app = startApp();
        LoginDialog dialog = waitForLoginDialog();
        dialog.findViewById(R.id.login_loade).performClick();
        // The reset page is opened for a result, so the phone can come back to the login dialog
        // once the reset is done.
        Intent started = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals(RetrievePwdFragment.class.getName(), started.getStringExtra("fragment"));

        // Robolectric does not start the recorded activity, so it is built by hand from that
        // intent.
        SinglePageActivity page = Robolectric.buildActivity(SinglePageActivity.class, started).setup().get();
        pump(300);
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_phonenum)).setText(EMPLOYEE);
        View send = page.findViewById(R.id.btn_retrieve_pwd_send_code);
        send.performClick();
        // Both the code the server issued and the sent toast are awaited before the code is typed
        // in.
        assertTrue(waitFor(() -> server.smsCode(EMPLOYEE) != null
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送")));
        // The send button stops being clickable once a code has been sent.
        assertFalse(send.isClickable());
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_code)).setText(server.smsCode(EMPLOYEE));
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_new)).setText("654321");
        page.findViewById(R.id.btn_retrieve_pwd_commit).performClick();
        assertTrue(waitFor(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The page's result is handed back to MainActivity as if the page had returned, which
        // fills the login dialog.
        shadowOf(app.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        EditText user = dialog.findViewById(R.id.login_user);
        EditText pwd = dialog.findViewById(R.id.login_pwd);
        // Spaces are removed before comparing, since the dialog may show the phone in spaced form.
        assertEquals(EMPLOYEE, user.getText().toString().replace(" ", ""));
        // The password field comes back empty, so the new password must be typed.
        assertEquals("", pwd.getText().toString());
        pwd.setText("654321");
        dialog.findViewById(R.id.login_confirm).performClick();
        assertTrue(waitFor(UserSession::isLoggedIn));
    }

    /** Job 4 (error path): a wrong SMS code is refused and the page stays open. */
    @Test
    public void smsPasswordResetRefusesWrongCode() throws Exception {
        SinglePageActivity page = (SinglePageActivity) open(RetrievePwdFragment.class, null).getActivity();
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_phonenum)).setText(EMPLOYEE);
        page.findViewById(R.id.btn_retrieve_pwd_send_code).performClick();
        assertTrue(waitFor(() -> server.smsCode(EMPLOYEE) != null));
        // Picks a code that surely differs from the issued one, whatever that one is.
        String wrong = server.smsCode(EMPLOYEE).equals("000000") ? "111111" : "000000";
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_code)).setText(wrong);
        ((EditText) page.findViewById(R.id.et_retrieve_pwd_new)).setText("654321");
        page.findViewById(R.id.btn_retrieve_pwd_commit).performClick();

        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
    }

    /** Job 5: the welcome step shows the company and personal-info button; "enter" opens the tabs. */
    @Test
    public void welcomeStepEntersTheTabs() throws Exception {
        ActivityController<MainActivity> app = startApp();
        LoginDialog dialog = waitForLoginDialog();
        typeCredentials(dialog, EMPLOYEE, PASSWORD);
        dialog.findViewById(R.id.login_confirm).performClick();
        assertTrue(waitFor(() -> latestDialog() instanceof WelcomeDialog));
        Dialog welcome = latestDialog();
        assertEquals("Valrodor 科技有限公司", ((TextView) welcome.findViewById(R.id.title)).getText().toString());
        View info = welcome.findViewById(R.id.input_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        // The personal-info button opens its page for a result; the test only checks which
        // fragment it names.
        Intent infoPage = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals(PersonalInfoFragment.class.getName(), infoPage.getStringExtra("fragment"));

        welcome.findViewById(R.id.enter).performClick();

        assertTrue(waitFor(() -> !welcome.isShowing()));
        assertTrue(waitFor(() -> app.get().findViewById(R.id.main_tab_main) != null));
        assertTrue(app.get().findViewById(R.id.main_tab_main).isSelected());
        // The tag TAG3 is expected to hold the home fragment once the tabs are shown.
        assertTrue(app.get().getSupportFragmentManager().findFragmentByTag("TAG3") instanceof IndexFragment);
        // The server now knows the welcome step is done: the next login skips it.
        assertTrue(login(EMPLOYEE).welcomeShown);
    }

    /** Job 6: a session saved by an earlier run is restored at start: no login dialog, the home tab loads. */
    @Test
    public void savedSessionIsRestoredAtStart() throws Exception {
        String token = loginPastWelcome(EMPLOYEE).token;
        // A new process: the in-memory session is empty until UserSession reads the saved one.
        UserSession.setLoginResult(new LoginResult(), false);
        // loadSavedLogin is private, so reflection is used to run it as a fresh start would.
        Method load = UserSession.class.getDeclaredMethod("loadSavedLogin");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(token, UserSession.getLoginResult().token);

        ActivityController<MainActivity> app = startApp();
        // A sign-in button that is enabled and shows its label means the home tab loaded with the
        // restored session.
        assertTrue(waitFor(() -> app.get().findViewById(R.id.sign_in) != null
                && app.get().findViewById(R.id.sign_in).isEnabled()
                && "签到".contentEquals(((TextView) app.get().findViewById(R.id.sign_in)).getText())));
        // Any login or welcome dialog shown at start would mean the saved session was not used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoginDialog || d instanceof WelcomeDialog);
        }
    }

    // ------------------------------------------------------------------ steps

    /** MainActivity on a device that already saw this version's guide. */
    static ActivityController<MainActivity> startApp() {
        // Storing the current version code as the seen version keeps the guide from appearing, so
        // tests go straight to login.
        PreferenceUtils.putInt("vn", UZenithApplication.sVersionCode);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static LoginDialog waitForLoginDialog() throws Exception {
        assertTrue(waitFor(() -> latestDialog() instanceof LoginDialog && latestDialog().isShowing()));
        return (LoginDialog) latestDialog();
    }

    static void typeCredentials(Dialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.login_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_pwd)).setText(password);
    }

    /** Logs in, finishes the welcome step on the server (GET /login/enter) and keeps the new session. */
    static LoginResult loginPastWelcome(String mobile) throws Exception {
        login(mobile);
        AtomicBoolean entered = new AtomicBoolean();
        new UserRepository().checkSession(new ResultCallback<String>() {
            @Override public void onSuccess(String data) { entered.set(true); }
            @Override public void onError(int code, String message) { }
        }, "test");
        // Only success sets the flag, so an error from the check makes this wait fail instead of
        // going on.
        assertTrue(waitFor(entered::get));
        LoginResult result = login(mobile);
        assertNotNull(result.token);
        assertTrue(result.welcomeShown);
        return result;
    }
}
