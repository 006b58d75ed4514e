/*
 * Shows a daily attendance summary for one department and opens the record list behind a tapped
 * row. getContentView sets up the list, the department popup and the date field, then asks a
 * StatisticsPresenter for today's statistics with an empty org id. Picking a date or a department
 * reloads with the current org. Each result arrives in statisticsCallback.showData, which stores
 * it in statistics, rebuilds orgList and summaryList, and refreshes the adapter and the department
 * label. Row taps pass the date, the department and that row's record list as JSON to
 * AttendanceCommonFragment.
 */
package com.valrodor.uzenith.module.message.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.data.model.AppOrgCodeBean;
import com.valrodor.uzenith.data.model.AppRecordStatisicsDto;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.StatisticsPresenter;
import com.valrodor.uzenith.utils.DateTimeUtils;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PickerDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AttendanceManageFragment extends TitleBarFragment {
    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_attendance_msg));
        // 初始化布局
        View contentView = inflater.inflate(R.layout.layout_attendance_manage, null, false);
        listView = (RecyclerView) $(contentView, R.id.attendance_manage_list);
        filterLayout = (LinearLayout) $(contentView, R.id.attendance_filter);
        deptView = (TextView) $(contentView, R.id.attendance_dept);
        timeView = (TextView) $(contentView, R.id.attendance_time);

        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider1)));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setBackgroundResource(R.color.main_background);

        adapter = new AttendanceSummaryAdapter();
        listView.setAdapter(adapter);

        deptPopup = new PopupMenu(getActivity());
        deptPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow to point down whenever the popup closes, however it was closed;
                // the click handler flips it up when the popup opens.
                deptView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_solid_green, 0);
            }
        });

        Calendar tempCalendar = DateTimeUtils.getGmt8Calendar();
        // The date field starts at today's date. Its text is what every load request sends, so it
        // must stay in yyyy-MM-dd form.
        timeView.setText(DateTimeUtils.formatCalendar(tempCalendar, "yyyy-MM-dd"));

        bindClick(deptView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showDeptPopup();
                deptView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_solid_green, 0);
            }
        });

        bindClick(timeView, new OnThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // calendar is null until a date has been picked once. The chosen calendar is kept
                // so the picker reopens on the last picked date.
                PickerDialogs.showDatePicker(getActivity(), calendar, new PickerDialogs.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar, int year, int month, int day) {
                        AttendanceManageFragment.this.calendar = calendar;
                        timeView.setText(DateTimeUtils.formatCalendar(calendar, "yyyy-MM-dd"));
                        // Reloads for the new date with the picked org, or, when no org has been
                        // picked, with the first org id from the last result.
                        statisticsLoader.loadStatistics(UserSession.getOrg(), timeView.getText().toString(), StringUtils.isEmpty(orgId)? statistics.listOrg.get(0).id:orgId);
                    }
                });
            }
        });

        adapter.setOnItemClickListener(new com.valrodor.uzenith.common.view.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps before the first result arrives are ignored.
                if (statistics != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("time", timeView.getText().toString().trim());
                    bundle.putString("dept", deptView.getText().toString().trim());
                    // The row index is passed on as the record type. Row 0 sends the leave list,
                    // row 1 the business list and row 2 listSignRecord, which
                    // AttendanceCommonFragment parses as remedy records.
                    switch (position){
                        case 0:
                            bundle.putInt("position", position);
                            bundle.putString("list", JsonUtils.toJson(statistics.listLeave));
                            break;
                        case 1:
                            bundle.putInt("position", position);
                            bundle.putString("list", JsonUtils.toJson(statistics.listBusiness));
                            break;
                        case 2:
                            bundle.putInt("position", position);
                            bundle.putString("list", JsonUtils.toJson(statistics.listSignRecord));
                            break;
                        default:break;
                    }
                    PageNavigator.startSinglePage(AttendanceManageFragment.this, AttendanceCommonFragment.class, bundle);
                }
            }
        });

        // Index 0 makes the first org of the first result the one shown in deptView.
        selectedDeptIndex = 0;
        statisticsLoader = new StatisticsPresenter(new BusinessRepository(), statisticsCallback);
        // The first load sends an empty org id; later loads always send an explicit one.
        statisticsLoader.loadStatistics(UserSession.getOrg(), timeView.getText().toString(), "");
        return contentView;
    }

    @Override
    protected String getPageName() {
        return "AttendanceManageFragment";
    }

    // views
    private RecyclerView listView;
    private LinearLayout filterLayout;
    private TextView deptView, timeView;
    private PopupMenu deptPopup;

    private Calendar calendar;

    // data
    private AttendanceSummaryAdapter adapter;
    private StatisticsPresenter statisticsLoader;
    /**
     * Null until a department is picked from the popup.
     */
    private String orgId = null;
    private int selectedDeptIndex;
    private AppRecordStatisicsDto statistics = null;
    /**
     * Rebuilt on each result. Its order matches the popup menu, so a popup position indexes
     * straight into it.
     */
    private List<AppOrgCodeBean> orgList = Collections.synchronizedList(new ArrayList<AppOrgCodeBean>());
    private List<Map<String, String>> summaryList = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ModelListView<StatisticsPresenter, AppRecordStatisicsDto> statisticsCallback = new ModelListView<StatisticsPresenter, AppRecordStatisicsDto>() {
        @Override
        public void setLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void showData(AppRecordStatisicsDto serverResult) {
            // A null result keeps the previous data on screen.
            if (serverResult != null){
                statistics = serverResult;

                orgList.clear();
                if(serverResult.listOrg.size() > 0){
                    for(AppOrgCodeBean bean : serverResult.listOrg){
                        // Replaces each U+2588 full block character in displayName with a space.
                        // displayName feeds the popup menu, while name feeds the department label.
                        bean.displayName = bean.displayName.replace("\u2588", " ");
                    }
                }
                orgList.addAll(serverResult.listOrg);

                summaryList.clear();
                filterLayout.setVisibility(View.VISIBLE);
                // Each summary row is a map with count, info and type keys. Row order matters,
                // because row clicks map indexes 0, 1 and 2 to the leave, business and remedy
                // lists.
                Map<String, String> leaveRert = new HashMap<>();
                leaveRert.put("count", String.valueOf(serverResult.recordSummary.leaveCount));
                leaveRert.put("info", String.valueOf(serverResult.recordSummary.leaveInfo));
                leaveRert.put("type", getString(R.string.label_leave));

                Map<String, String> outRert = new HashMap<>();
                outRert.put("count", String.valueOf(serverResult.recordSummary.workOutCount));
                outRert.put("info", String.valueOf(serverResult.recordSummary.workOutInfo));
                outRert.put("type", getString(R.string.label_business_sign));

                summaryList.add(leaveRert);
                summaryList.add(outRert);

                Calendar tempCalendar = DateTimeUtils.getGmt8Calendar();
                // The remedy row appears when the make-up punch count is above zero, or for any
                // date other than today even with a zero count. For today with a count of 0, only
                // two rows appear.
                if (serverResult.recordSummary.checkInOutCount > 0
                        || !timeView.getText().toString().equals(DateTimeUtils.formatCalendar(tempCalendar, "yyyy-MM-dd"))){
                    Map<String, String> remedyRert = new HashMap<>();
                    remedyRert.put("count", String.valueOf(serverResult.recordSummary.checkInOutCount));
                    remedyRert.put("info", String.valueOf(serverResult.recordSummary.checkInOutInfo));
                    remedyRert.put("type", getString(R.string.label_remedy_sign));
                    summaryList.add(remedyRert);
                }

                // emplCount reaches the adapter separately from the rows.
                adapter.setTotalCount(serverResult.recordSummary.emplCount);
                adapter.setItems(summaryList);
                // The label follows selectedDeptIndex; an empty org list leaves the previous text.
                if (orgList.size() > 0){
                    deptView.setText(orgList.get(selectedDeptIndex).name);
                }
            }
        }

        @Override
        public void showError() {

        }

        @Override
        public void attachPresenter(StatisticsPresenter loader) {
            statisticsLoader = Preconditions.checkNotNull(loader);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    /**
     * Menu entries are the display names in orgList order, with the current selection marked by
     * selectedDeptIndex.
     */
    private void showDeptPopup(){
        List<String> menuList = new ArrayList<>();
        for(AppOrgCodeBean bean : orgList){
            menuList.add(bean.displayName);
        }
        deptPopup.show(deptView, menuList, selectedDeptIndex, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current org list are ignored.
                if (orgList != null && position >= 0 && position <= orgList.size() - 1) {
                    deptView.setText(orgList.get(position).name);
                    orgId = orgList.get(position).id;
                    statisticsLoader.loadStatistics(UserSession.getOrg(), timeView.getText().toString(), StringUtils.isEmpty(orgId)? statistics.listOrg.get(0).id:orgId);
                    // showData uses this index to set the department label from each new result.
                    selectedDeptIndex = position;
                }
            }
        });
    }
}
