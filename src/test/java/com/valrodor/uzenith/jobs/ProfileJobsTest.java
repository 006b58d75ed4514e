/*
 * Exercises the profile tab, its subpages and the settings page: each test logs in, opens a
 * fragment, drives its views and checks toasts, started intents, session values or what the server
 * now accepts. The package-visible static helpers are shared with ProfileInfoJobsTest: startedPage
 * builds the SinglePageActivity a click asked for, fragmentOf finds its fragment, texts flattens
 * the text under a view, and imageFile writes a small temporary file. passPasswordCheck answers
 * the password dialog the salary and payment pages open with, and loginWith logs in through the
 * app's presenter to show which password the server accepts. The @Before method resets the
 * session's last verify time so each test starts with the password check due.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.profile.FeedbackFragment;
import com.valrodor.uzenith.module.profile.ModPwdFragment;
import com.valrodor.uzenith.module.profile.PaymentRecordFragment;
import com.valrodor.uzenith.module.profile.ProfileEditFragment;
import com.valrodor.uzenith.module.profile.ProfileFragment;
import com.valrodor.uzenith.module.profile.SalaryFragment;
import com.valrodor.uzenith.module.profile.SettingsFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.BaseWebActivity;
import com.valrodor.uzenith.presenter.LoginPresenter;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import com.valrodor.uzenith.common.view.wheel.WheelView;

/** Jobs 39, 40, 44–50: the profile tab, its pages and the settings page. */
public class ProfileJobsTest extends JobTestSupport {

    @Before
    public void forgetIdentityCheck() throws Exception {
        // Job 11 passes for a minute; each test starts with the check due, as on a fresh start.
        Field last = UserSession.class.getDeclaredField("lastVerifyTime");
        // The field is private and static, so it is opened by reflection and written with a null
        // target.
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Job 39: the header is refreshed from login/status.json, replacing the cached session. */
    @Test
    public void profileHeaderRefreshesFromServer() throws Exception {
        login(EMPLOYEE);
        // Stale values go into the cached employee first, so matching text below can only come
        // from the refresh.
        UserSession.getEmployee().name = "旧名字";
        UserSession.getEmployee().title = "旧职位";
        ProfileFragment profile = open(ProfileFragment.class, null);
        final TextView name = profile.getView().findViewById(R.id.profile_name);
        final TextView avatarText = profile.getView().findViewById(R.id.profile_avatar_text);
        TextView info = profile.getView().findViewById(R.id.profile_info);

        // The refresh is asynchronous, so the test waits on the avatar text; the other views are
        // read after it.
        assertTrue(waitFor(() -> "李娜".equals(avatarText.getText().toString())));
        assertEquals("李娜", name.getText().toString());
        // Department and title are joined by two spaces.
        assertEquals("研发部  Android 工程师", info.getText().toString());
        // With no motto, the placeholder text is shown.
        assertEquals("未输入座右铭...", ((TextView) profile.getView().findViewById(R.id.profile_profile)).getText().toString());
    }

    /** Job 40: a new motto and a cropped avatar are published and the header shows them after. */
    @Test
    public void editMottoAndAvatarIsSavedOnServer() throws Exception {
        login(EMPLOYEE);
        ProfileFragment profile = open(ProfileFragment.class, null);
        profile.getView().findViewById(R.id.profile_detail).performClick();
        // Takes the SinglePageActivity start recorded by the click and builds that page.
        FragmentActivity editPage = startedPage();
        ProfileEditFragment edit = (ProfileEditFragment) fragmentOf(editPage);

        ((EditText) edit.getView().findViewById(R.id.edit_profile)).setText("天道酬勤");
        // The crop result arrives under MediaStore.EXTRA_OUTPUT, pointing at imageFile's temporary
        // file.
        edit.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, imageFile().getPath()));
        // One click sends both the motto and the avatar.
        edit.getView().findViewById(R.id.title_bar_right).performClick();

        // The return value is ignored; the next line asserts the same toast so a failure shows the
        // actual text.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editPage.isFinishing());
        // A fresh ProfileFragment, so the header must come from the saved data and not from the
        // earlier views.
        final ProfileFragment again = open(ProfileFragment.class, null);
        final TextView motto = again.getView().findViewById(R.id.profile_profile);
        assertTrue(waitFor(() -> UserSession.getEmployee().smallAvatar != null));
        assertEquals("天道酬勤", motto.getText().toString());
        // The avatar URL points under the test server's /files/ path, which shows the upload
        // reached it.
        assertTrue(UserSession.getEmployee().smallAvatar.startsWith(server.baseUrl() + "/files/"));
    }

    /** Job 44: after the password re-check the salary months show, newest tab first. */
    @Test
    public void salaryRecordsShowAfterIdentityCheck() throws Exception {
        login(EMPLOYEE);
        SalaryFragment salary = open(SalaryFragment.class, null);
        // The salary page opens with the password dialog; it is answered before any data appears.
        passPasswordCheck();

        final ViewPager pager = salary.getView().findViewById(R.id.salary_detail);
        // Waits until both months are loaded and the pager has been made visible.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getVisibility() == View.VISIBLE));
        assertEquals("2024-04", pager.getAdapter().getPageTitle(0));
        // Titles run from index 0 up, and the pager opens on index 1, the last of the two.
        assertEquals(1, pager.getCurrentItem());
        // Lets the pager build its pages before their text is read.
        pump(200);
        assertTrue(texts(pager).contains("14604.00"));
        assertTrue(texts(pager).contains("个人所得税"));
    }

    /** Job 45: social insurance (type 1) and housing fund (type 2) each list their own records. */
    @Test
    public void paymentRecordsListPerType() throws Exception {
        login(EMPLOYEE);
        Bundle social = new Bundle();
        social.putInt("payment_type", 1);
        final PaymentRecordFragment insurance = open(PaymentRecordFragment.class, social);
        // Only the first page answers the check; the second page below opens without it within the
        // same test.
        passPasswordCheck();
        assertTrue(waitFor(() -> texts(insurance.getView()).contains("医疗保险")));
        assertTrue(texts(insurance.getView()).contains("未发放"));
        // Records of the other type must not appear in this list.
        assertFalse(texts(insurance.getView()).contains("住房公积金"));

        Bundle fund = new Bundle();
        fund.putInt("payment_type", 2);
        final PaymentRecordFragment housing = open(PaymentRecordFragment.class, fund);
        assertTrue(waitFor(() -> texts(housing.getView()).contains("住房公积金")));
        assertFalse(texts(housing.getView()).contains("养老保险"));
    }

    /** Job 46: help opens the QA page and settings' about opens the about page, with headers. */
    @Test
    public void helpAndAboutOpenTheirWebPages() throws Exception {
        LoginResult me = login(EMPLOYEE);
        ProfileFragment profile = open(ProfileFragment.class, null);
        profile.getView().findViewById(R.id.profile_help).performClick();
        // The click starts BaseWebActivity directly rather than through SinglePageActivity, so the
        // intent is read from the application's list of started intents.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://m.apphost.example/app-wap/qa.html", help.getStringExtra("url"));
        assertEquals("帮助", help.getStringExtra("title"));
        // The login token travels in the "header" map under "ytoken".
        assertEquals(me.token, ((HashMap<?, ?>) help.getSerializableExtra("header")).get("ytoken"));

        SettingsFragment settings = open(SettingsFragment.class, null);
        settings.getView().findViewById(R.id.settings_about).performClick();
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), about.getComponent().getClassName());
        // Only the prefix is checked; the text after '#' is not fixed.
        assertTrue(about.getStringExtra("url").startsWith("http://m.apphost.example/app-wap/aboutus.html#"));
        assertEquals("关于我们", about.getStringExtra("title"));
    }

    /** Job 47: feedback is sent and the page closes with thanks; empty text is refused locally. */
    @Test
    public void feedbackIsSent() throws Exception {
        login(EMPLOYEE);
        FeedbackFragment feedback = open(FeedbackFragment.class, null);
        View submit = feedback.getView().findViewById(R.id.submit);
        // Empty text is refused before any request is made.
        submit.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.getView().findViewById(R.id.input_content)).setText("打卡页面能否显示本周统计");
        pump(600);
        submit.performClick();
        // The thanks toast comes after the server replies, and the page finishes with it.
        assertTrue(waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(feedback.getActivity().isFinishing());
    }

    /** Job 48: the "like" row shows the QR code dialog. */
    @Test
    public void likeShowsQrCodeDialog() throws Exception {
        login(EMPLOYEE);
        ProfileFragment profile = open(ProfileFragment.class, null);
        profile.getView().findViewById(R.id.profile_like).performClick();
        Dialog qr = latestDialog();
        assertNotNull(qr);
        assertTrue(qr.isShowing());
        // Reading texts from the decor view finds the caption in any child of the dialog.
        assertTrue(texts(qr.getWindow().getDecorView()).contains("扫一扫，下载应用"));
    }

    /** Job 49: the password is changed on the server; the new one logs in. */
    @Test
    public void changePasswordThenLoginWithNewOne() throws Exception {
        login(EMPLOYEE);
        ModPwdFragment page = open(ModPwdFragment.class, null);
        ((EditText) page.getView().findViewById(R.id.mod_pwd_old)).setText(PASSWORD);
        ((EditText) page.getView().findViewById(R.id.mod_pwd_new)).setText("654321");
        ((EditText) page.getView().findViewById(R.id.mod_pwd_new_confirm)).setText("654321");
        // The new password and its confirmation match, so only the server's check of the old
        // password decides the outcome.
        page.getView().findViewById(R.id.mod_pwd_confirm).performClick();

        assertTrue(waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(page.getActivity().isFinishing());
        // loginWith gives an empty LoginResult on failure, so a non-null token shows the new
        // password works.
        assertNotNull(loginWith(EMPLOYEE, "654321").token);
    }

    /** Job 49: a wrong old password is refused by the server and the page stays open. */
    @Test
    public void changePasswordWithWrongOldOneIsRefused() throws Exception {
        login(EMPLOYEE);
        ModPwdFragment page = open(ModPwdFragment.class, null);
        ((EditText) page.getView().findViewById(R.id.mod_pwd_old)).setText("999999");
        ((EditText) page.getView().findViewById(R.id.mod_pwd_new)).setText("654321");
        ((EditText) page.getView().findViewById(R.id.mod_pwd_new_confirm)).setText("654321");
        page.getView().findViewById(R.id.mod_pwd_confirm).performClick();

        assertTrue(waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused change leaves the page open.
        assertFalse(page.getActivity().isFinishing());
        // The old password still logs in, so the server kept it.
        assertNotNull(loginWith(EMPLOYEE, PASSWORD).token);
    }

    /** Job 50: picking a sign-in reminder time turns it on; the switch turns it off; guide replays. */
    @Test
    public void reminderTimeSwitchAndGuideReplay() throws Exception {
        login(EMPLOYEE);
        SettingsFragment settings = open(SettingsFragment.class, null);
        View root = settings.getView();
        ToggleButton signInSwitch = root.findViewById(R.id.sign_in_settings_switch);
        // The reminder starts off, with a default time of 09:00.
        assertFalse(signInSwitch.isToggleOn());
        assertEquals("09:00", ((TextView) root.findViewById(R.id.sign_in_settings_time)).getText().toString());

        root.findViewById(R.id.sign_in_settings_time_container).performClick();
        Dialog picker = latestDialog();
        ((WheelView) picker.findViewById(R.id.remind_picker1)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.remind_picker2)).setCurrentItem(30);
        // The wheels were set to items 8 and 30, and the row's text becomes 08:30.
        picker.findViewById(R.id.remind_picker_ok).performClick();
        pump(100);

        assertEquals("08:30", ((TextView) root.findViewById(R.id.sign_in_settings_time)).getText().toString());
        assertTrue(signInSwitch.isToggleOn());
        // A stored 0 means on and 1 means off; each default argument is the opposite of the
        // expected value, so a missing key fails the check.
        assertEquals(0, UserSession.getSystemInt("sign_in_rmind", 1));
        // The stored milliseconds are read in GMT+08:00 to recover the picked hour and minute.
        java.util.Calendar stored = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        stored.setTimeInMillis(UserSession.getSystemLong("sing_in_rmind_t", 0));
        assertEquals(8, stored.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(java.util.Calendar.MINUTE));

        // The switch click turns the reminder off and stores 1.
        signInSwitch.performClick();
        pump(100);
        assertFalse(signInSwitch.isToggleOn());
        assertEquals(1, UserSession.getSystemInt("sign_in_rmind", 0));

        root.findViewById(R.id.settings_guide).performClick();
        Dialog guide = latestDialog();
        assertTrue(guide.isShowing());
        assertNotNull(guide.findViewById(R.id.pager));
        // The replayed guide is a dialog whose pager has three pages.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Answers the re-check password dialog (job 11) as the user would. */
    private static void passPasswordCheck() throws Exception {
        // Answers the newest dialog, which must be the password dialog shown by the page just
        // opened.
        final Dialog dialog = latestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input_pwd)).setText(PASSWORD);
        dialog.findViewById(R.id.confirm).performClick();
        // The dialog closing is the sign that the check passed.
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }

    /** Opens the page that the last click started, as SinglePageActivity would. */
    static FragmentActivity startedPage() {
        // getNextStartedActivity removes the intent it returns, so each started page can be taken
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SinglePageActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity to resumed; pump then lets its posted work and loads run.
        FragmentActivity page = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        pump(300);
        return page;
    }

    static Fragment fragmentOf(FragmentActivity page) {
        // A SinglePageActivity holds one fragment, found in single_page_container.
        return page.getSupportFragmentManager().findFragmentById(R.id.single_page_container);
    }

    /** All text shown under the view, joined. */
    static String texts(View view) {
        // Walks the view tree depth first, adding each text followed by '|', so separate texts
        // cannot run together into a false match; texts "ab" and "c" give "ab|c|".
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Each call makes a new temporary file, holding a few fixed bytes and removed when the JVM
     * exits.
     */
    static File imageFile() throws Exception {
        File file = File.createTempFile("crop", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0});
        }
        return file;
    }

    /**
     * The view's attachPresenter starts the login; showData or showError records the outcome.
     */
    private static LoginResult loginWith(String mobile, String password) throws Exception {
        final AtomicReference<LoginResult> result = new AtomicReference<>();
        // A mutable flag that the lambda passed to waitFor can read.
        final AtomicReference<Boolean> failed = new AtomicReference<>(false);
        new LoginPresenter(new UserRepository(), new ModelListView<LoginPresenter, LoginResult>() {
            @Override public String getTag() { return "test"; }
            @Override public void attachPresenter(LoginPresenter presenter) { presenter.login(mobile, password); }
            @Override public void setLoading(boolean active) { }
            @Override public void showData(LoginResult data) { result.set(data); }
            @Override public void showError() { failed.set(true); }
        });
        // The waitFor result is ignored: on a failure or a timeout an empty LoginResult is
        // returned instead of null, so callers can read its token directly.
        waitFor(() -> result.get() != null || failed.get());
        return result.get() == null ? new LoginResult() : result.get();
    }
}
