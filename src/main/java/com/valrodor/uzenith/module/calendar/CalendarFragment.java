/*
 * Displays a month calendar and a week strip for attendance, and lists the sign records of one
 * chosen day under them. getContentView wires up both calendar views and a presenter, and the
 * presenter reports back through the mView callbacks. Those callbacks refill the shared record and
 * marked-day lists and post messages to mHandler, which rebuilds the record rows and, for a month
 * other than the current one, draws a circle on that month's first day. Month changes, day picks,
 * reinteFragment and onResume each start reloads, with mClickDate holding the yyyy-MM-dd day whose
 * records are shown. outFragment sets isCheckOut, which keeps onResume from refreshing until
 * reinteFragment clears it.
 */
package com.valrodor.uzenith.module.calendar;

import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.calendar.decor.impl.CalendarDecor;
import com.valrodor.uzenith.common.view.calendar.entities.DPInfo;
import com.valrodor.uzenith.common.view.calendar.mode.DPMode;
import com.valrodor.uzenith.common.view.calendar.views.MonthView;
import com.valrodor.uzenith.common.view.calendar.views.WeekView;
import com.valrodor.uzenith.common.view.SpinView.SpinView;
import com.valrodor.uzenith.contract.AttendanceContract;
import com.valrodor.uzenith.data.model.Attendance;
import com.valrodor.uzenith.data.model.AttendanceErrorInfo;
import com.valrodor.uzenith.data.model.SignRecord;
import com.valrodor.uzenith.data.remote.AttendanceRepository;
import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.module.BaseTabFragment;
import com.valrodor.uzenith.module.message.approval.business.BusinessDetailFragment;
import com.valrodor.uzenith.module.message.approval.leava.LeaveDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.work.RemedySignFragment;
import com.valrodor.uzenith.presenter.AttendancePresenter2;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.DensityUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤信息Fragment
 */
@Keep
public class CalendarFragment extends BaseTabFragment implements MonthView.OnDateChangeListener, MonthView.OnDatePickedListener {

    private String fragmentId;
    private MonthView monthView;
    private WeekView weekView;
    private LinearLayout mRecordContainer;
    private SpinView spinView;
    private AttendancePresenter2 mPresenter;

    private Map<String, List<SignRecord>> recordMap = Collections.synchronizedMap(new HashMap<String, List<SignRecord>>());
    private List<String> DaysOff = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Flagged dates in unpadded year-month-day form, built by showAttendance and passed with
     * DaysOff to monthView.setMarkedDays; cleared at the start of every showAttendance call.
     */
    private List<String> Exception = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records of the chosen day; mHandler walks this list to build the rows, and showAttendance
     * and showSignRecords replace its contents.
     */
    private List<SignRecord> signRecords = Collections.synchronizedList(new ArrayList<SignRecord>());
    private Calendar calendar;
    /**
     * Year and 1-based month shown by the calendar (Calendar.MONTH plus one); onDateChange
     * compares against them to skip reloads when the month has not changed.
     */
    private int mCurYear;
    private int mCurMonth;
    /**
     * Today's day of month rather than the picked day; onDateChange sets it from the clock even
     * when the new month is not the current one.
     */
    private int mCurDay;

    /**
     * yyyy-MM-dd of the day whose records are listed, so month 3 day 7 ends in "-03-07"; %4d pads
     * the year with spaces, not zeros. Read by onResume for reloads and by the remedy-sign click
     * to build a time.
     */
    private String mClickDate;
    /**
     * Set by any tap on a record row so that the next onResume reloads that day's records once.
     */
    private boolean mWillRefresh = false;
    /**
     * True between outFragment and reinteFragment; while it is set, onResume does not refresh.
     */
    private boolean isCheckOut = false;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setLeftViewVisible(false);
        // The starting date comes from DateTimeUtils.getGmt8Calendar, the same source used for
        // every "today" check in this class.
        calendar = DateTimeUtils.getGmt8Calendar();
        mCurYear = calendar.get(Calendar.YEAR);
        mCurMonth = calendar.get(Calendar.MONTH) + 1;
        mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
        View view = inflater.inflate(R.layout.layout_attendance, null);
        // Zero-pads a one-digit month for the title, so month 5 shows as ".05" after the year,
        // while 11 stays ".11".
        String mon = Integer.valueOf(mCurMonth).toString();
        setTitle(new StringBuffer().append(mCurYear).append(".").append(mon.length() == 1 ? "0" + mon : mon));

        // A 14dp spinner placed right of the title and vertically centred; mView.setLoading
        // toggles it through showSpinView.
        spinView = new SpinView(getActivity(), R.drawable.ic_spinner_gray);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(14), DensityUtils.dpToPx(14));
        rlp.addRule(RelativeLayout.RIGHT_OF, R.id.title_bar_center);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.leftMargin = DensityUtils.dpToPx(8);
        spinView.setLayoutParams(rlp);
        getTitleLayout().addView(spinView);

        // Moves both views to the current month using a fresh clock reading; no load is started in
        // this listener itself.
        setRightView("今", new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                calendar = DateTimeUtils.getGmt8Calendar();
                monthView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                weekView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            }
        });

        mRecordContainer = $(view, R.id.calendar_record);
        monthView = $(view, R.id.month_calendar);
        weekView = $(view, R.id.week_calendar);
        // Both views pick one day at a time and report picks to onDatePicked, while only monthView
        // reports month changes to onDateChange.
        monthView.setDPMode(DPMode.SINGLE);
        monthView.setDate(mCurYear, mCurMonth);
        monthView.setDPDecor(new CalendarDecor());
        monthView.setFestivalDisplay(true);
        monthView.setTodayDisplay(true);
        monthView.setOnDateChangeListener(this);
        monthView.setOnDatePickedListener(this);
        weekView.setDPMode(DPMode.SINGLE);
        weekView.setDate(mCurYear, mCurMonth);
        weekView.setDPDecor(new CalendarDecor());
        weekView.setFestivalDisplay(true);
        weekView.setTodayDisplay(true);
        weekView.setOnDatePickedListener(this);

        mPresenter = new AttendancePresenter2(new AttendanceRepository(), mView);
        // Initial load for today in the current month; the result arrives in mView.showAttendance.
        mPresenter.loadAttendance(UserSession.getOrg(), mCurYear, mCurMonth, mCurDay);

        // Starts with today selected, so onResume and the remedy-sign time have a day before the
        // user picks one.
        mClickDate = new StringBuffer().append(String.format("%4d", mCurYear)).append("-").append(
                String.format("%02d", mCurMonth)).append("-").append(
                String.format("%02d", mCurDay)).toString();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no room in the title bar.
     */
    private void showSpinView(boolean show) {
        if (show) {
            spinView.setVisibility(View.VISIBLE);
        } else {
            spinView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the user is logged in, the tab is not checked out, and a record row
        // was tapped since the last refresh.
        if (UserSession.isLoggedIn() && !isCheckOut) {
            if (mWillRefresh) {
                mWillRefresh = false;
                calendar = DateTimeUtils.getGmt8Calendar();
                // Falls back to today only if mClickDate is null or empty in the current month; in
                // every other case the selected day is reloaded.
                if (mCurYear == calendar.get(Calendar.YEAR) && mCurMonth == (calendar.get(Calendar.MONTH) + 1)) {
                    if (TextUtils.isEmpty(mClickDate)) {
                        mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
                        String todayStr = String.format("%4d", mCurYear) + "-" +
                                String.format("%02d", mCurMonth) + "-" +
                                String.format("%02d", mCurDay);
                        mPresenter.loadSignRecords(UserSession.getOrg(), todayStr);
                    } else {
                        mPresenter.loadSignRecords(UserSession.getOrg(), mClickDate);
                    }
                } else {
                    mPresenter.loadSignRecords(UserSession.getOrg(), mClickDate);
                }
            }
        }
    }

    /**
     * Inflates one row per record and appends it at 50dp height; a null container or record adds
     * nothing. The level picks the row: 1 is clock-in and 100 clock-out, each showing the
     * scheduled startDate while endDate is empty and the signed endDate afterwards, with a "补签"
     * tag when supplement is set; 3 is an out-of-office trip with a signed or unsigned status; 2
     * and 4 show content with a time or range; 99 shows content alone. Any other level is appended
     * as inflated.
     */
    private void addRecordView(LinearLayout container, final SignRecord recordI) {
        if (container != null && recordI != null) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_sign_record, null);
            TextView timeView = ViewHelper.findView(view, R.id.sign_time);
            View arrowView = ViewHelper.findView(view, R.id.sign_arrow);
            TextView nameView = ViewHelper.findView(view, R.id.sign_name);
            TextView statusView = ViewHelper.findView(view, R.id.sign_status);
            switch (recordI.level) {
                case 1:
                    arrowView.setVisibility(View.INVISIBLE);
                    if (TextUtils.isEmpty(recordI.endDate)) {
                        nameView.setTextColor(getResources().getColor(R.color.main_main6));
                        nameView.setText("上班时间");
                        timeView.setText(recordI.startDate);
                    } else {
                        nameView.setTextColor(getResources().getColor(R.color.text6));
                        nameView.setText("已签到");
                        timeView.setText(recordI.endDate);
                    }
                    if (recordI.supplement) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setTextColor(getResources().getColor(R.color.btn_main8));
                        statusView.setText("补签");
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                    break;
                case 100:
                    arrowView.setVisibility(View.INVISIBLE);
                    if (TextUtils.isEmpty(recordI.endDate)) {
                        nameView.setTextColor(getResources().getColor(R.color.main_main6));
                        nameView.setText("下班时间");
                        timeView.setText(recordI.startDate);
                    } else {
                        nameView.setTextColor(getResources().getColor(R.color.text6));
                        nameView.setText("已签退");
                        timeView.setText(recordI.endDate);
                    }
                    if (recordI.supplement) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setTextColor(getResources().getColor(R.color.btn_main8));
                        statusView.setText("补签");
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    arrowView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    nameView.setText(recordI.content.toString().trim());
                    if (TextUtils.isEmpty(recordI.endDate)) {
                        timeView.setText(recordI.startDate.toString().trim());
                    } else {
                        // A range joins both times, so startDate "09:00" and endDate "18:00"
                        // display as "09:00 - 18:00".
                        timeView.setText(new StringBuffer().append(recordI.startDate).append(" - ").append(recordI.endDate));
                    }
                    break;
                case 3:
                    arrowView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    nameView.setText("公出");
                    // Status "1" reads signed, "0" and "2" read unsigned; any other value leaves
                    // the status text the layout already holds.
                    switch (recordI.status) {
                        case "1":
                            statusView.setText("已签");
                            break;
                        case "0":
                        case "2":
                            statusView.setText("未签");
                            break;
                    }
                    if (TextUtils.isEmpty(recordI.endDate)) {
                        timeView.setText(recordI.startDate.toString().trim());
                    } else {
                        timeView.setText(new StringBuffer().append(recordI.startDate).append(" - ").append(recordI.endDate));
                    }
                    break;
                case 4:
                    arrowView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    nameView.setText(recordI.content.toString().trim());
                    if (TextUtils.isEmpty(recordI.endDate)) {
                        timeView.setText(recordI.startDate.toString().trim());
                    } else {
                        timeView.setText(new StringBuffer().append(recordI.startDate).append(" - ").append(recordI.endDate));
                    }
                    break;
                case 99:
                    arrowView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    // Level 99 sets no time, so the time view keeps whatever text the layout gives
                    // it.
                    nameView.setText(recordI.content.toString().trim());
                    break;
            }
            container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50)));
            // A tap opens a page by level: business-trip details for 3 and leave details for 4,
            // each only when uuid is non-empty, and the remedy-sign page for a supplemented 1 or
            // 100.
            bindClick(view, new OnThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (recordI.level == 3 && !TextUtils.isEmpty(recordI.uuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("business_detail", recordI.uuid);
                        PageNavigator.startSinglePage(CalendarFragment.this, BusinessDetailFragment.class, bundle);
                    } else if (recordI.level == 4 && !TextUtils.isEmpty(recordI.uuid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("leave_detail", recordI.uuid);
                        PageNavigator.startSinglePage(CalendarFragment.this, LeaveDetailFragment.class, bundle);
                    } else if ((recordI.level == 100 || recordI.level == 1) && recordI.supplement) {
                        Bundle bundle = new Bundle();
                        // The selected day plus the row's startDate, such as mClickDate followed
                        // by " 09:00", parsed with pattern yyyy-MM-dd HH:mm into a long.
                        bundle.putLong("remedy_sign_time", DateTimeUtils.parseDate(mClickDate + " " + recordI.startDate, "yyyy-MM-dd HH:mm"));
                        PageNavigator.startSinglePage(CalendarFragment.this, RemedySignFragment.class, bundle);
                    }
                    // Set on every tap, even one that opens no page, so the next onResume reloads
                    // this day.
                    mWillRefresh = true;
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return "AttendanceFragment";
    }

    @Override
    public void onDateChange(int year, int month) {
        // Acts only when the year or month really changed; picking another day in the same month
        // goes through onDatePicked instead.
        if ((mCurYear != year) || (mCurMonth != month)) {
            // Drops in-flight requests and pending messages for the old month so that its late
            // results cannot overwrite the new month's rows or circle; message 0 redraws the rows,
            // and message 1 also draws the first-day circle.
            VolleyRequests.cancelRequests(getFragmentId());
            weekView.selectedDates.clear();
            monthView.selectedDates.clear();
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            String mon = Integer.valueOf(month).toString();
            setTitle(new StringBuffer().append(year).append(".").append(mon.length() == 1 ? "0" + mon : mon));
            calendar = DateTimeUtils.getGmt8Calendar();
            // In the current month the load and the selection use today; in any other month they
            // use the 1st, so moving to another month selects its "-01".
            if (year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1)) {
                mPresenter.loadAttendance(UserSession.getOrg(), year, month, calendar.get(Calendar.DAY_OF_MONTH));
                mClickDate = new StringBuffer().append(String.format("%4d", year)).append("-").append(
                        String.format("%02d", month)).append("-").append(
                        String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))).toString();
            } else {
                mPresenter.loadAttendance(UserSession.getOrg(), year, month, 1);
                mClickDate = new StringBuffer().append(String.format("%4d", year)).append("-").append(
                        String.format("%02d", month)).append("-").append(
                        String.format("%02d", 1)).toString();
            }
            // Stored only after the loads, so the comparison above still saw the previous month;
            // mCurDay becomes today's day of month either way.
            mCurYear = year;
            mCurMonth = month;
            mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public void onDatePicked(String date) {
        // Remembers the pick for onResume and the remedy-sign time, then cancels pending requests
        // before asking for that day's records, which arrive in showSignRecords.
        mClickDate = date;
        VolleyRequests.cancelRequests(getFragmentId());
        mPresenter.loadSignRecords(UserSession.getOrg(), date);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner on pause, whatever load is still running.
        mView.setLoading(false);
    }

    @Override
    public void reinteFragment() {
        super.reinteFragment();
        // Re-entering the tab clears isCheckOut and reloads the displayed month. It selects today
        // if that month is the current one and the 1st otherwise, the same rule onDateChange uses.
        isCheckOut = false;
        calendar = DateTimeUtils.getGmt8Calendar();
        if (mCurYear == calendar.get(Calendar.YEAR) && mCurMonth == (calendar.get(Calendar.MONTH) + 1)) {
            mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
            mPresenter.loadAttendance(UserSession.getOrg(), mCurYear, mCurMonth, mCurDay);
            mClickDate = new StringBuffer().append(String.format("%4d", mCurYear)).append("-").append(
                    String.format("%02d", mCurMonth)).append("-").append(
                    String.format("%02d", mCurDay)).toString();
        } else {
            mPresenter.loadAttendance(UserSession.getOrg(), mCurYear, mCurMonth, 1);
            mClickDate = new StringBuffer().append(String.format("%4d", mCurYear)).append("-").append(
                    String.format("%02d", mCurMonth)).append("-").append(
                    String.format("%02d", 1)).toString();
        }
    }

    @Override
    public void outFragment() {
        // Marks the tab as left, so onResume skips refreshing, then clears the selected days on
        // both views, redraws them and hides the spinner before the base class runs.
        isCheckOut = true;
        weekView.selectedDates.clear();
        monthView.selectedDates.clear();
        monthView.invalidate();
        weekView.invalidate();
        mView.setLoading(false);
        super.outFragment();
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructed the
     * fragment; showAttendance's worker thread and showSignRecords post here to update the rows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the first-day region and its row and column; the circle is drawn
            // only when the region is present. Every message, whether 0 or 1, then rebuilds all
            // rows from signRecords.
            if (msg.what == 1) {
                if (msg.getData().getParcelable("CircleRegion") != null) {
                    monthView.showCircle(msg.getData().getParcelable("CircleRegion"),
                            msg.getData().getInt("DayIndexI"),
                            msg.getData().getInt("DayIndexJ"));
                }
            }
            mRecordContainer.removeAllViews();
            for (SignRecord r : signRecords) {
                addRecordView(mRecordContainer, r);
            }
        }
    };

    /**
     * Callbacks through which the presenter reports loading state and results back to this
     * fragment.
     */
    private final AttendanceContract.AttendanceView mView = new AttendanceContract.AttendanceView() {
        @Override
        public void attachPresenter(AttendanceContract.AttendanceActions presenter) {
            // Accepts only a non-null presenter, as Preconditions.checkNotNull throws
            // NullPointerException otherwise, and casts it to AttendancePresenter2.
            mPresenter = (AttendancePresenter2) Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            // The same id that onDateChange and onDatePicked pass to
            // VolleyRequests.cancelRequests.
            return getFragmentId();
        }

        @Override
        public void setLoading(boolean loading) {
            showSpinView(loading);
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void retry() {
        }

        @Override
        public void showAttendance(final Attendance attendance) {
            // Starts from empty lists so that days marked for a previously shown month do not stay
            // marked.
            Exception.clear();
            DaysOff.clear();
            recordMap.clear();
            signRecords.clear();
            if (attendance.daily.errorInfo != null && attendance.daily.errorInfo.size() > 0) {
                for (AttendanceErrorInfo e : attendance.daily.errorInfo) {
                    // Only red, orange, blue or cyan entries mark a day.
                    if (e.isRed() || e.isOrange() || e.isBlue() || e.isCyan()) {
                        // 日期转换
                        String date = e.day.replace("-", "");
                        // With the dashes removed, date is eight digits. The month and day each
                        // lose a leading zero, so month "03" and day "07" come out as "3" and "7",
                        // while "12" stays as it is.
                        String year = date.substring(0, 4);
                        String month = date.substring(4, 5).equals("0") ? date.substring(5, 6) : date.substring(4, 6);
                        String day = date.substring(6, 7).equals("0") ? date.substring(7, 8) : date.substring(6, 8);
                        StringBuffer dateBuffer = new StringBuffer();
                        dateBuffer.append(year).append("-").append(month).append("-").append(day);
                        Exception.add(dateBuffer.toString());
                    }
                }
            }
            for (SignRecord r : attendance.daily.records) {
                signRecords.add(r);
            }
            // DaysOff is passed in as cleared above.
            monthView.setMarkedDays(DaysOff, Exception);

            // Finding the first day runs on a new thread, and its results reach the views through
            // mHandler. In the current month it marks today and posts message 0 at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    calendar = DateTimeUtils.getGmt8Calendar();
                    int year = Integer.valueOf(attendance.year);
                    int month = Integer.valueOf(attendance.month);
                    if (year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1)) {
                        monthView.markToday();
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    // If row index 4 already has an empty strG in its first cell, rows 0–3 hold
                    // the month and the four-row layout and regions are used. Row 4 filled with
                    // row 5 empty gives five rows, and otherwise six rows are used.
                    DPInfo[][] infos = monthView.dateManager.getMonthInfo(year, month);
                    DPInfo[][] dpInfos;
                    Region[][] regions;
                    // the month spans four, five or six rows depending on which row stays empty
                    if (TextUtils.isEmpty(infos[4][0].strG)) {
                        regions = monthView.fourRowRegions;
                        monthView.buildRegions(monthView.fourRowLayout);
                        dpInfos = monthView.arrangeInfo(infos, monthView.fourRowLayout);
                    } else if (TextUtils.isEmpty(infos[5][0].strG)) {
                        regions = monthView.fiveRowRegions;
                        monthView.buildRegions(monthView.fiveRowLayout);
                        dpInfos = monthView.arrangeInfo(infos, monthView.fiveRowLayout);
                    } else {
                        regions = monthView.sixRowRegions;
                        monthView.buildRegions(monthView.sixRowLayout);
                        dpInfos = monthView.arrangeInfo(infos, monthView.sixRowLayout);
                    }
                    // Scans each arranged row for the cell labelled "1", the first day, and posts
                    // message 1 with its region and indices after 500 ms; break ends only the scan
                    // of that row. In this branch the rows are redrawn only when such a message is
                    // handled.
                    for (int i = 0; i < dpInfos.length; i++) {
                        for (int j = 0; j < dpInfos[i].length; j++) {
                            // The label is read from a fresh unarranged month grid at the same i
                            // and j, while the loop bounds come from dpInfos.
                            if (monthView.dateManager.getMonthInfo(year, month)[i][j].strG.equals("1")) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("DayIndexI", i);
                                bundle.putInt("DayIndexJ", j);
                                bundle.putParcelable("CircleRegion", regions[i][j]);
                                msg.setData(bundle);
                                mHandler.sendMessageDelayed(msg, 500);
                                break;
                            }
                        }
                    }
                }
            }).start();
        }

        @Override
        public void showSignRecords(List<SignRecord> records) {
            // Replaces the list contents in place and posts message 0 so that the rows are rebuilt
            // on mHandler's thread.
            signRecords.clear();
            signRecords.addAll(records);
            mHandler.sendEmptyMessage(0);
        }
    };
}
