/*
 * Shows the message index as a pull-to-refresh list of categories and opens the matching message
 * page when a row is tapped. Loads go through MsgIndexPresenter, which reports back through
 * dataCallback, so the adapter and the presenter must both exist before onResume or a pull calls
 * loadMsgIndex. Every load sends the fixed category list plus attendance counters read from the
 * preference entry keyed by the current org id, which BusinessApprovalFragment writes. The
 * isPaused flag is set by outFragment and cleared by reinteFragment, and it keeps onResume from
 * reloading while the fragment is switched out.
 */
package com.valrodor.uzenith.module.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHelper;
import com.valrodor.uzenith.common.view.ptr.PtrRefreshHandler;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.data.remote.MessageRepository;
import com.valrodor.uzenith.module.BaseTabFragment;
import com.valrodor.uzenith.module.message.approval.MsgApprovalManageFragment;
import com.valrodor.uzenith.module.message.attendance.AttendanceManageFragment;
import com.valrodor.uzenith.module.message.bamboo.BanBooMsgFragment;
import com.valrodor.uzenith.module.message.cloud.CloudFilesFragment;
import com.valrodor.uzenith.module.message.company.CompanyAfficheFragment;
import com.valrodor.uzenith.module.message.department.DepartmentMsgFragment;
import com.valrodor.uzenith.module.message.wish.WishMsgFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.MsgIndexPresenter;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgClassifyFragment extends BaseTabFragment {
    private MsgClassifyAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private MsgIndexPresenter presenter;
    /**
     * Comma-separated category names sent unchanged with every loadMsgIndex call, whether it comes
     * from a pull, onResume or reinteFragment.
     */
    private String categories = "COMP_ANNOUNCEMENTS,WISH_REMIND,APPROVAL,ATTENDANCE,DEPARTMENT_TRENDS,DOCUMENT,BAMBOO_TRENDS";
    /**
     * True between outFragment and reinteFragment; while it is set onResume skips the load, and
     * reinteFragment does its own load after clearing it.
     */
    private boolean isPaused=false;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(R.string.label_msg);
        setLeftViewVisible(false);
        View rootView = inflater.inflate(R.layout.layout_common_list, null);
        rootView.setBackgroundResource(R.color.main_background);
        recyclerView = (RecyclerView) $(rootView, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setBackgroundResource(R.color.main_background);
        adapter = new MsgClassifyAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrClassicFrameLayout) $(rootView, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // A pull starts the same request as onResume, and the header closes only when showData or
        // showError calls refreshComplete.
        refreshLayout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadMsgIndex(UserSession.getOrg(), categories, getAttendanceParams());
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrHelper.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Header tuning: pull resistance 1.7, a pull must reach 1.2 times the header height to
        // trigger, and the header stays shown while the request runs.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        adapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MsgIndexRecord item = (MsgIndexRecord) adapter.getItem(position);
                // Rows whose item is null do nothing.
                if (item != null) {
                    // Category codes "1" to "7" each open one page with no arguments; any other
                    // code falls to default and does nothing.
                    switch (item.category) {
                        case "1"://公司公告
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, CompanyAfficheFragment.class, null);
                            break;
                        case "2"://心愿提醒

                            PageNavigator.startSinglePage(MsgClassifyFragment.this, WishMsgFragment.class, null);
                            break;
                        case "3"://审件助手
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, MsgApprovalManageFragment.class, null);
                            break;
                        case "4"://考勤助手
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, AttendanceManageFragment.class, null);
                            break;
                        case "5"://部门动态
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, DepartmentMsgFragment.class, null);
                            break;
                        case "6"://云文件
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, CloudFilesFragment.class, null);
                            break;
                        case "7"://竹力
                            PageNavigator.startSinglePage(MsgClassifyFragment.this, BanBooMsgFragment.class, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Built after the adapter exists, because dataCallback.setLoading reads adapter.getItems().
        presenter = new MsgIndexPresenter(new MessageRepository(), dataCallback);

        return rootView;
    }

    @Override
    protected String getPageName() {
        return "MsgClassifyFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only for a logged-in user, since the request is built from UserSession.getOrg().
        if (UserSession.isLoggedIn()) {
            if (!isPaused) {
                presenter.loadMsgIndex(UserSession.getOrg(), categories, getAttendanceParams());
            }
        }
    }
    @Override
    public void reinteFragment() {
        super.reinteFragment();
        isPaused=false;
        // Reloads unconditionally, and clears isPaused so later onResume calls load again too.
        presenter.loadMsgIndex(UserSession.getOrg(), categories, getAttendanceParams());
    }
    /**
     * Builds the attendance counters from a JSON map stored under the org id as preference key.
     * BusinessApprovalFragment writes that entry after each approval load. Key "1" feeds both
     * CLOCK_IN and CLOCK_OUT, "2" feeds WORK_OUT and "3" feeds ASK_FOR_LEAVE. When StringUtils.isEmpty holds for
     * a value, "0" is sent in its place.
     */
    private Map<String, String> getAttendanceParams() {
        // The org id itself is the preference key, so each org keeps its own entry; a missing
        // entry reads as empty and yields an empty map.
        String orgParams = PreferenceUtils.getString(UserSession.getOrg(), "");
        Map<String, String> orgItem;
        if (StringUtils.isEmpty(orgParams)) {
            orgItem = new HashMap<>();
        } else {
            orgItem = JsonUtils.jsonToMap(orgParams);
        }
        // Example: a stored value {"1":"5","3":""} gives CLOCK_IN 5, CLOCK_OUT 5, WORK_OUT 0
        // because key "2" is missing, and ASK_FOR_LEAVE 0 because key "3" is empty.
        Map<String, String> map = new HashMap<>();
        map.put("CLOCK_IN", StringUtils.isEmpty(orgItem.get("1")) ? "0" : orgItem.get("1"));
        map.put("CLOCK_OUT", StringUtils.isEmpty(orgItem.get("1")) ? "0" : orgItem.get("1"));
        map.put("WORK_OUT", StringUtils.isEmpty(orgItem.get("2")) ? "0" : orgItem.get("2"));
        map.put("ASK_FOR_LEAVE", StringUtils.isEmpty(orgItem.get("3")) ? "0" : orgItem.get("3"));
        return map;
    }

    @Override
    public void outFragment() {
        // Marks the fragment switched out and then hides the full-page loader, which setLoading
        // only touches while the list is empty.
        isPaused=true;
        dataCallback.setLoading(false);
        super.outFragment();
    }
    private ModelListView<MsgIndexPresenter, List<MsgIndexRecord>> dataCallback = new ModelListView<MsgIndexPresenter, List<MsgIndexRecord>>() {
        @Override
        public void setLoading(boolean loading) {
            // The full-page loader appears only when no items are shown yet; once there are items,
            // the pull header alone shows that a load is running.
            if (adapter.getItems().size() <= 0) {
                showLoading(loading);
            }
        }

        @Override
        public void showData(List<MsgIndexRecord> data) {
            // Turns on the adapter's empty view when a result arrives and sets the items before
            // refreshComplete closes the pull header.
            adapter.setShowEmpty(true, true);
            adapter.setItems(data);
            refreshLayout.refreshComplete();
        }

        @Override
        public void showError() {
            // On failure the current items stay as they are; only the pull header is closed.
            refreshLayout.refreshComplete();
        }

        @Override
        public void attachPresenter(MsgIndexPresenter presenter) {
            // Guava's checkNotNull throws NullPointerException for a null presenter; otherwise it
            // replaces the field that getContentView set.
            MsgClassifyFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
