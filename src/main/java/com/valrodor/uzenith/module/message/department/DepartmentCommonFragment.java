/*
 * Shows a paged, pull-to-refresh list of messages for one department category, whose code and
 * title arrive in the fragment arguments. If either argument is empty, it finishes and builds no
 * view. Otherwise it maps the numeric code to the type name sent in requests and follows a paging
 * flow. A pull-down reloads offset 0 and replaces the list, a pull-up requests the current offset
 * and appends, and the callback decides whether load-more stays available. DepartmentMsgFragment
 * opens this screen with those two arguments.
 */
package com.valrodor.uzenith.module.message.department;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHandler;
import com.valrodor.uzenith.data.model.MsgDetail;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.data.remote.MessageRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.MsgIndexPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DepartmentCommonFragment extends TitleBarFragment {

    private MsgIndexPresenter.MsgRecordPresenter request;

    private DepartmentCommonAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Advanced by one per full page received, not by pageSize, and sent as is on load-more.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Set from the arguments, then rewritten by the switch to a type name. The pull handlers read
     * this field, so later requests also use the mapped name.
     */
    private String category;
    /**
     * Holds every page since the last refresh, and the same instance is handed to the adapter each
     * time.
     */
    private List<MsgDetail> items = Collections.synchronizedList(new ArrayList<MsgDetail>());
    /**
     * A value of 1 means replace on the next response and 0 means append. Starting at 1 makes the
     * initial load clear the list.
     */
    private int refreshFlag = 1;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = null;
        // Both "category" and "name" must be non-empty. Otherwise finish() is called and null is
        // returned as the content view.
        if (TextUtils.isEmpty(getArguments().getString("category")) || TextUtils.isEmpty(getArguments().getString("name"))) {
            finish();
        } else {
            category = getArguments().getString("category");
            setTitle(getArguments().getString("name"));
            view = inflater.inflate(R.layout.layout_common_list, null, false);

            RecyclerView recyclerView = (RecyclerView) $(view, R.id.common_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            recyclerView.setBackgroundResource(R.color.main_background);

            adapter = new DepartmentCommonAdapter();
            recyclerView.setAdapter(adapter);

            refreshLayout = (PtrClassicFrameLayout) $(view, R.id.refresh_view);
            refreshLayout.setLastUpdateTimeRelateObject(this);
            // These handlers read request, offset and category when a pull fires, after the rest
            // of this branch has run.
            PtrHandler ptrHandler = new PtrHandler() {

                @Override
                public void onLoadMoreBegin(PtrFrameLayout frame) {
                    refreshFlag = 0;
                    request.loadMsgRecord(UserSession.getOrg(), category, offset, pageSize);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshFlag = 1;
                    request.loadMsgRecord(UserSession.getOrg(), category, 0, pageSize);
                }

                @Override
                public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                    // Hands the base check the RecyclerView rather than the content view the frame
                    // supplies.
                    return super.checkCanDoLoadMore(frame, recyclerView, footer);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return super.checkCanDoRefresh(frame, recyclerView, header);
                }
            };
            refreshLayout.setPtrHandler(ptrHandler);

            // Pull-gesture tuning, the same as on the other list screens.
            refreshLayout.setResistance(1.7f);
            refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            refreshLayout.setDurationToClose(200);
            refreshLayout.setDurationToCloseHeader(1000);
            refreshLayout.setPullToRefresh(false);
            refreshLayout.setKeepHeaderWhenRefresh(true);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }
            });

            // Map the numeric category code to the message type requested from the server
            switch (category){
                case "29":
                    category = "DEPT_EMPLOYEE_ENTRY";
                    break;
                case "30":
                    category = "DEPT_EMPLOYEE_RESIGN";
                    break;
                case "20":
                    category = "INTERVIEW";
                    break;
                case "99":
                    category = "EMPLOYEE_PROBATION";
                    break;
                // The last case needs no break. A code matching none of the five cases is sent
                // unchanged.
                case "18":
                    category = "CONTRACT_RENEW";
            }
            // callback is a field initializer, so it is set before this line. request must exist
            // before the first load, which uses offset 0.
            request = new MsgIndexPresenter.MsgRecordPresenter(new MessageRepository(), callback);
            request.loadMsgRecord(UserSession.getOrg(), category, offset, pageSize);
        }
        return view;
    }

    private ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord> callback
            = new ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord>() {
        @Override public String getTag() {
            return getFragmentId();
        }

        // The loading indicator appears only while the adapter is empty, so pulls over existing
        // rows do not hide them.
        @Override public void setLoading(boolean show) {
            if (adapter.getItems().size() <= 0) {
                DepartmentCommonFragment.this.showLoading(show);
            }
        }

        // Trace with pageSize 10: a reply of 10 rows replaces or extends items, sets offset to 1
        // and allows load-more. A later reply of 3 rows is appended and leaves refresh only. A
        // null data list adds nothing and also disables load-more.
        @Override public void showData(MsgIndexRecord data) {
            if (1 == refreshFlag) {
                offset = 0;
                items.clear();
            }

            refreshLayout.refreshComplete();
            if (data.data != null && data.data.size() > 0) {
                items.addAll(data.data);
            }
            adapter.setShowEmpty(true, true);
            adapter.setItems(items);

            if (data.data != null && data.data.size() >= pageSize) {
                offset++;
                refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
            } else {
                refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
            }
        }

        // Leaves items, offset and mode untouched and just ends the pull animation.
        @Override public void showError() {
            refreshLayout.refreshComplete();
        }

        @Override public void attachPresenter(MsgIndexPresenter.MsgRecordPresenter presenter) {
            // checkNotNull throws NullPointerException if no presenter is given.
            request = Preconditions.checkNotNull(presenter);
        }
    };

    @Override
    protected String getPageName() {
        return "DepartmentCommonFragment";
    }

}
