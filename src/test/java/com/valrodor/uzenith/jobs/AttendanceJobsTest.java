/*
 * Drives the attendance screens: the home dashboard, its banner pager, the sign-in range status,
 * the late-arrival reason, the calendar, the manager's statistics and the make-up form. Tests log
 * in, set the device position with placeDevice where range matters, open a fragment and wait for
 * its asynchronous loads before asserting on views, toasts and started intents. Setup the pages
 * depend on, such as signing in or applying a leave, goes through ServerApi via call, which blocks
 * until the callback answers and folds an error into the Result's code and msg instead of
 * throwing. Reflection reads private chart fields, and tapDay sends touch events to a calendar
 * cell.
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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.a.g;
import com.github.mikephil.charting.charts.PieChart;
import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.autoscrollpager.AutoScrollViewPager;
import com.valrodor.uzenith.common.view.calendar.core.DPManager;
import com.valrodor.uzenith.common.view.calendar.entities.DPInfo;
import com.valrodor.uzenith.common.view.calendar.views.MonthView;
import com.valrodor.uzenith.common.view.wheel.WheelView;
import com.valrodor.uzenith.data.model.OrgConfig;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.data.model.SignResultEx;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.module.calendar.CalendarFragment;
import com.valrodor.uzenith.module.index.BannerItemFragment;
import com.valrodor.uzenith.module.index.IndexFragment;
import com.valrodor.uzenith.module.message.attendance.AttendanceCommonFragment;
import com.valrodor.uzenith.module.message.attendance.AttendanceManageFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.BaseWebActivity;
import com.valrodor.uzenith.module.work.ReasonForLateFragment;
import com.valrodor.uzenith.module.work.RemedySignFragment;
import com.valrodor.uzenith.utils.DateTimeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Jobs 13-20: home dashboard, banner, sign rules, location status, late reason, calendar, statistics, make-up. */
public class AttendanceJobsTest extends JobTestSupport {

    /**
     * Expected title bar text on the home page once the company has loaded.
     */
    private static final String COMPANY = "Valrodor 科技有限公司";

    /** Job 13: the home tab loads org config, banners, sign state and company; the reload broadcast refreshes it. */
    @Test
    public void homeDashboardLoadsAndReloadsOnBroadcast() throws Exception {
        login(EMPLOYEE);
        // A config with other times is preset so the test can see the page replace it with the
        // server's 09:00 and 18:00.
        OrgConfig stale = new OrgConfig();
        stale.workStart = "08:30";
        stale.workEnd = "17:30";
        UserSession.setOrgConfig(stale);

        IndexFragment home = open(IndexFragment.class, null);
        View root = home.getView();
        final TextView workStart = root.findViewById(R.id.index_work_start);
        final TextView workEnd = root.findViewById(R.id.index_work_end);
        final LinearLayout dots = root.findViewById(R.id.ll_store_indicator);
        final Button signIn = root.findViewById(R.id.sign_in);
        final TextView title = root.findViewById(R.id.title_bar_center);

        assertTrue(waitFor(() -> "09:00".equals(workStart.getText().toString())));
        assertEquals("18:00", workEnd.getText().toString());
        assertTrue("two unexpired banners", waitFor(() -> dots.getChildCount() == 2));
        // Before any sign-in the button reads the plain sign-in label and is not selected.
        assertTrue(waitFor(() -> "签到".equals(signIn.getText().toString()) && !signIn.isSelected()));
        assertEquals(COMPANY, title.getText().toString());

        // Signed in elsewhere (through the same API), then the reload broadcast refreshes the page.
        Result signed = call(cb -> ServerApi.signIn(UserSession.getOrg(), 31.2305, 121.4738, 20, "总部",
                new SignResultEx(), cb, "test"));
        // A code of 200 means the sign-in succeeded; an error would carry the failing status code
        // here.
        assertEquals(200, signed.code);
        // The action string must match the one the home page listens for, or the page never
        // reloads.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.valrodor.uzenith.reload_index"));
        // After the reload the button is selected and its text starts with the signed-in label,
        // followed by more text such as the time.
        assertTrue(waitFor(() -> signIn.isSelected() && signIn.getText().toString().startsWith("已签到")));
    }

    /** Job 14: tapping the shown banner opens its web page with the common headers. */
    @Test
    public void bannerTapOpensItsWebPage() throws Exception {
        login(EMPLOYEE);
        IndexFragment home = open(IndexFragment.class, null);
        final LinearLayout dots = home.getView().findViewById(R.id.ll_store_indicator);
        assertTrue(waitFor(() -> dots.getChildCount() == 2));
        AutoScrollViewPager pager = home.getView().findViewById(R.id.banner_pager);
        // Auto scroll is stopped so the current page cannot change between reading it and tapping
        // it; the pump lets a scroll already in flight settle.
        pager.stopAutoScroll();
        pump(200);

        int position = pager.getCurrentItem();
        // instantiateItem hands back the page fragment for that position, and finishUpdate lets
        // the adapter complete the update so the page has its view before the tap.
        BannerItemFragment page = (BannerItemFragment) ((android.support.v4.view.PagerAdapter) pager.getAdapter())
                .instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        // Banners come sorted by priority: even pages show the check-up banner, odd ones the rules.
        boolean first = position % 2 == 0;
        // Cleared so the next started activity read below can only be the one the banner tap
        // starts.
        shadowOf(home.getActivity()).clearNextStartedActivities();
        page.getView().performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BaseWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first ? "http://m.apphost.example/app-wap/checkup.html" : "http://m.apphost.example/app-wap/rules.html",
                started.getStringExtra("url"));
        assertEquals(first ? "年度体检开始预约" : "新版考勤制度上线", started.getStringExtra("title"));
        HashMap<?, ?> headers = (HashMap<?, ?>) started.getSerializableExtra("header");
        // The headers carry the login token under "ytoken", tying the web page to the logged-in
        // user.
        assertEquals(UserSession.getLoginResult().token, headers.get("ytoken"));
    }

    /** Job 15 rules: sign-out shows its time; a sign-in out of range is refused with the server's reason. */
    @Test
    public void signOutShowsTimeAndOutOfRangeSignInIsRefused() throws Exception {
        login(EMPLOYEE);
        placeDevice(31.3305, 121.5738); // about 14 km from the sign-in point
        IndexFragment home = open(IndexFragment.class, null);
        final Button signIn = home.getView().findViewById(R.id.sign_in);
        final Button signOut = home.getView().findViewById(R.id.sign_out);
        final TextView status = home.getView().findViewById(R.id.index_sign_in_status);
        // The button stays enabled out of range, so the sign-in still goes to the server and the
        // refusal comes back from it.
        assertTrue(waitFor(() -> "未进入考勤范围".equals(status.getText().toString()) && signIn.isEnabled()));

        signIn.performClick();
        // The server's own reason is shown, with the distance and the allowed radius.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("允许范围300米")));
        // The extra pump gives any late UI update time to appear before checking that the button
        // did not change to signed in.
        pump(300);
        assertFalse(signIn.isSelected());
        assertEquals("签到", signIn.getText().toString());

        placeDevice(31.2305, 121.4738);
        // The refresh button makes the page read the new position before the status is checked
        // again.
        home.getView().findViewById(R.id.index_refresh_loc).performClick();
        assertTrue(waitFor(() -> status.getText().toString().startsWith("已进入考勤范围")));
        signOut.performClick();
        // The signed-out text is the label, a newline, then more text, so only the prefix is
        // matched.
        assertTrue(waitFor(() -> signOut.getText().toString().startsWith("已签退\n")));
    }

    /** Job 16: the range status follows the device: in range at the sign-in point, out of range after moving away. */
    @Test
    public void relocationUpdatesTheRangeStatus() throws Exception {
        login(EMPLOYEE);
        IndexFragment home = open(IndexFragment.class, null);
        final TextView status = home.getView().findViewById(R.id.index_sign_in_status);
        // The in-range status ends with the address after a colon and space.
        assertTrue(waitFor(() -> status.getText().toString().equals("已进入考勤范围: 上海市黄浦区人民大道200号")));

        placeDevice(31.2405, 121.4738); // about 1.1 km north, outside the 300 m radius
        home.getView().findViewById(R.id.index_refresh_loc).performClick();
        assertTrue(waitFor(() -> "未进入考勤范围".equals(status.getText().toString())));
    }

    /** Job 17: a late-arrival reason is sent for the day's sign-in record and the page closes. */
    @Test
    public void lateReasonIsSubmittedForTheSignRecord() throws Exception {
        login(EMPLOYEE);
        // The sign record's uuid is what the late-reason page needs under "sign_id".
        String signId = signInToday();

        ReasonForLateFragment page = open(ReasonForLateFragment.class, bundle("sign_id", signId));
        ((EditText) page.getView().findViewById(R.id.input_content)).setText("地铁故障");
        page.getView().findViewById(R.id.submit).performClick();

        final Activity activity = page.getActivity();
        // isFinishing becoming true is the only sign of success here; the page shows no result to
        // check.
        assertTrue(waitFor(activity::isFinishing));
    }

    /** Job 17 rules: an empty reason is not sent; a reason the server refuses keeps the page open with its message. */
    @Test
    public void lateReasonRefusedKeepsThePageOpen() throws Exception {
        login(EMPLOYEE);
        // An id the server has no record for, used to force a refusal.
        ReasonForLateFragment page = open(ReasonForLateFragment.class, bundle("sign_id", "no-such-sign"));
        View submit = page.getView().findViewById(R.id.submit);

        submit.performClick();
        // An empty reason is caught on the page, so the toast is there right after the click.
        assertEquals("请填写迟到原因", ShadowToast.getTextOfLatestToast());

        ((EditText) page.getView().findViewById(R.id.input_content)).setText("地铁故障");
        pump(1100); // past the click throttle
        submit.performClick();
        assertTrue(waitFor(() -> "签到记录不存在".equals(ShadowToast.getTextOfLatestToast())));
        // A refused reason leaves the page open so the user can retry.
        assertFalse(page.getActivity().isFinishing());
    }

    /** Job 18: the month marks the day with a leave, and tapping that day shows its records. */
    @Test
    public void calendarMarksTheLeaveDayAndShowsItsDetail() throws Exception {
        login(EMPLOYEE);
        Calendar today = DateTimeUtils.getGmt8Calendar();
        Calendar day = DateTimeUtils.getGmt8Calendar();
        // Picks yesterday, or tomorrow on the 1st, so the day stays in the current month the
        // calendar opens on: on the 15th it is the 14th, on the 1st it is the 2nd.
        day.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        applyLeave(day);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based months DPManager keys
        // use.
        final String key = DPManager.dateKey(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));

        CalendarFragment page = open(CalendarFragment.class, null);
        // The shared DPManager marks the day as an exception once the calendar has loaded the
        // month's records.
        assertTrue(waitFor(() -> DPManager.getInstance().isException(key)));
        final LinearLayout rows = page.getView().findViewById(R.id.calendar_record);
        // The day's records are not listed until that day is tapped.
        assertFalse(hasRowNamed(rows, "事假（审批中）"));

        MonthView month = page.getView().findViewById(R.id.month_calendar);
        tapDay(month, day);
        assertTrue(waitFor(() -> hasRowNamed(rows, "事假（审批中）")));
    }

    /** Job 19: the manager's statistics show the department's leave in a ring chart; a row opens its list. */
    @Test
    public void managerStatisticsShowLeaveChartAndList() throws Exception {
        login(EMPLOYEE);
        // The leave is filed for today as the employee, then the manager opens the statistics.
        applyLeave(DateTimeUtils.getGmt8Calendar());
        login(MANAGER);

        AttendanceManageFragment page = open(AttendanceManageFragment.class, null);
        final RecyclerView list = page.getView().findViewById(R.id.attendance_manage_list);
        final TextView dept = page.getView().findViewById(R.id.attendance_dept);
        // The department name loading alongside the rows shows the page reached the manager's
        // department.
        assertTrue(waitFor(() -> list.getChildCount() >= 2 && "研发部".equals(dept.getText().toString())));

        // Position 0 is the leave row.
        View leaveRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("请假", ((TextView) leaveRow.findViewById(R.id.attendance_text)).getText().toString());
        PieChart chart = leaveRow.findViewById(R.id.pie_chart);
        // centerText is private to the chart class, so it is read by reflection.
        assertEquals("1人次请假", String.valueOf(field(chart, "centerText")));
        assertEquals(3f, ((g) field(chart, "data")).getYValueSum(), 0.01f); // 1 on leave of 3 in 研发部

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only the row's container view carries the click that opens the list.
        leaveRow.findViewById(R.id.container).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AttendanceCommonFragment.class.getName(), started.getStringExtra("fragment"));

        // The intent's extras carry the list's arguments, as the hosting activity would pass them.
        AttendanceCommonFragment common = open(AttendanceCommonFragment.class, started.getExtras());
        final RecyclerView records = common.getView().findViewById(R.id.attendance_common_list);
        assertTrue(waitFor(() -> records.getChildCount() == 1));
        // The list holds the single leave filed above.
        assertEquals("李娜", ((TextView) records.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
    }

    /** Job 20: a make-up for a missed day (as the calendar opens it) is submitted and pending approval. */
    @Test
    public void makeUpTimeIsAppliedForTheMissedDay() throws Exception {
        login(EMPLOYEE);
        // Yesterday at 09:00 GMT+8 is the missed day the make-up form is opened for, as the
        // calendar would pass it.
        Calendar yesterday = DateTimeUtils.getGmt8Calendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        yesterday.set(Calendar.MINUTE, 0);
        Bundle args = new Bundle();
        args.putLong("remedy_sign_time", yesterday.getTimeInMillis());

        RemedySignFragment page = open(RemedySignFragment.class, args);
        View root = page.getView();
        // The type picker opens as a dialog; confirming its default choice sets the sign-in
        // make-up type.
        root.findViewById(R.id.type_container).performClick();
        pump(200);
        Dialog picker = latestDialog();
        picker.findViewById(R.id.string_picker_ok).performClick();
        assertEquals("上班补签", ((TextView) root.findViewById(R.id.type)).getText().toString());
        String day = DateTimeUtils.formatCalendar(yesterday, "yyyy-MM-dd");
        // The time defaults to the work start on the record's day.
        assertEquals(DateTimeUtils.formatCalendar(yesterday, page.getString(R.string.format_leave_time)),
                ((TextView) root.findViewById(R.id.time_from)).getText().toString());
        // A time picked with the date-time picker is the one shown on the form and sent.
        root.findViewById(R.id.time_container).performClick();
        Dialog timePicker = latestDialog();
        ((WheelView) timePicker.findViewById(R.id.time_picker2)).setCurrentItem(8);
        ((WheelView) timePicker.findViewById(R.id.time_picker3)).setCurrentItem(40);
        timePicker.findViewById(R.id.time_picker_ok).performClick();
        String shown = ((TextView) root.findViewById(R.id.time_from)).getText().toString();
        assertEquals(day + " 08:40", shown);
        ((EditText) root.findViewById(R.id.reason_detail)).setText("忘记打卡");
        // A type, a time and a reason are all set before submitting.
        root.findViewById(R.id.submit).performClick();

        final Activity activity = page.getActivity();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("补签申请已提交", ShadowToast.getTextOfLatestToast());
        Result records = call(cb -> ServerApi.getCalendarDetail(UserSession.getOrg(), day, cb, "test"));
        JSONObject signInRow = null;
        // Every row is scanned and the last one at level 1 is kept as the day's sign-in row.
        for (Object row : JSON.parseArray(records.detail)) {
            if (((JSONObject) row).getIntValue("level") == 1) {
                signInRow = (JSONObject) row;
            }
        }
        // The raw response is the failure message, so a missing row shows what the server
        // returned.
        assertNotNull(records.detail, signInRow);
        assertEquals("补签审批中", signInRow.getString("content"));
        String uuid = signInRow.getString("uuid");
        Result makeup = call(cb -> ServerApi.getMakeupTime(UserSession.getOrg(), uuid, cb, "test"));
        // The make-up stored on the server has the same time text the form showed, which proves
        // the picked time was the one sent.
        assertEquals(shown, JSON.parseObject(makeup.detail).getString("signTime"));
    }

    // ------------------------------------------------------------------ helpers

    /** Runs one ServerApi request and returns its result (an error becomes code/msg). */
    private static Result call(Consumer<ResponseCallback<Result>> request) throws Exception {
        // Stays null until a callback answers; the wait below polls it.
        final AtomicReference<Result> out = new AtomicReference<>();
        request.accept(new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result data) {
                out.set(data);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // The error is turned into a Result so callers check code and msg instead of
                // catching; a refused request never fails the wait.
                Result r = new Result();
                r.code = statusCode;
                r.msg = errorMessage;
                out.set(r);
            }
        });
        // A success delivering null would leave out empty and fail this wait.
        assertTrue(waitFor(() -> out.get() != null));
        return out.get();
    }

    /** Signs in at the sign-in point through ServerApi and returns the day's sign record id. */
    private static String signInToday() throws Exception {
        // Signs in at the same coordinates the range tests treat as inside the radius, so the
        // server accepts it.
        Result signed = call(cb -> ServerApi.signIn(UserSession.getOrg(), 31.2305, 121.4738, 20, "总部",
                new SignResultEx(), cb, "test"));
        assertEquals(200, signed.code);
        // The day's sign tag is fetched separately because the sign-in answer is not parsed for an
        // id.
        Result tag = call(cb -> ServerApi.getSign(UserSession.getOrg(), cb, "test"));
        String uuid = JSON.parseObject(tag.detail).getString("uuid");
        assertNotNull(uuid);
        return uuid;
    }

    /** Applies a personal leave (事假) from 10:00 to 11:00 on the given day. */
    private static void applyLeave(Calendar day) throws Exception {
        // Cloned so the caller's Calendar keeps its own time fields.
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long from = start.getTimeInMillis();
        // The leave runs one hour from the start: 10:00 to 11:00 on that day.
        Result r = call(cb -> ServerApi.applyLeave(UserSession.getOrg(), "3", "家中有事", from, from + 3600000L,
                false, cb, "test"));
        // The server's message becomes the failure text if the leave is refused.
        assertEquals(r.msg, 200, r.code);
    }

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Rows without a sign_name view are skipped rather than failing.
     */
    private static boolean hasRowNamed(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameView = rows.getChildAt(i).findViewById(R.id.sign_name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the day's cell on the month view, as a finger would. */
    private static void tapDay(MonthView month, Calendar day) {
        // The month grid is indexed by row then column; the month passed is 1-based.
        DPInfo[][] infos = month.dateManager.getMonthInfo(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
        // The grid has six rows, but the shown month uses fewer when a row starts empty: an empty
        // first cell in row index 4 means 4 rows, else an empty one in index 5 means 5, else 6.
        int rows = infos[4][0].strG.length() == 0 ? 4 : infos[5][0].strG.length() == 0 ? 5 : 6;
        String target = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < 7; j++) {
                if (target.equals(infos[i][j].strG)) {
                    // Taps the cell's centre: with a width of 700 and column 2, x = 700 * 2.5 / 7
                    // = 250; y splits the height over the rows in use in the same way.
                    float x = month.getWidth() * (j + 0.5f) / 7;
                    float y = month.getHeight() * (i + 0.5f) / rows;
                    long t = SystemClock.uptimeMillis();
                    // A down and an up 50 ms apart at the same point make a tap.
                    month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // Reached only when no cell in the used rows shows the day.
        throw new AssertionError("day not in month view: " + target);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
