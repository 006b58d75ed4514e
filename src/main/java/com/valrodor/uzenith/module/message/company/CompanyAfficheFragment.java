/*
 * Shows a paged, pull-to-refresh list of company announcements. getContentView builds the
 * RecyclerView with an AfficheAdapter, wires the pull frame to a MsgRecordPresenter and starts the
 * first load, and the presenter reports back through the callback field. The fields offset,
 * refreshFlag and items are shared between the pull handlers and the callback. A pull-down asks
 * for offset 0 and marks the next result as a replacement, while a pull-up asks for the current
 * offset and marks it as an append.
 */
package com.valrodor.uzenith.module.message.company;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class CompanyAfficheFragment extends TitleBarFragment {

    private MsgIndexPresenter.MsgRecordPresenter request;

    private AfficheAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Advanced by one for each full page received, not by pageSize, and sent as is on load-more
     * requests.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Fixed message category sent with every request from this screen.
     */
    private String category = "COMP_ANNOUNCEMENTS";
    /**
     * Accumulates every page since the last refresh, and the same list instance is handed to the
     * adapter on each response.
     */
    private List<MsgDetail> items = Collections.synchronizedList(new ArrayList<MsgDetail>());
    /**
     * A value of 1 means the next response replaces the list, and 0 means it is appended. It
     * starts at 1 so the initial load also clears the list.
     */
    private int refreshFlag = 1;

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_comp_affiche));
        View view = inflater.inflate(R.layout.layout_common_list, null, false);

        RecyclerView recyclerView = (RecyclerView) $(view, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundResource(R.color.main_background);

        adapter = new AfficheAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrClassicFrameLayout) $(view, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // The handlers read request, offset and category only when a pull fires. By then
        // getContentView has assigned request, so they see the current values.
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
                // Passes the RecyclerView to the base check instead of the content view supplied
                // by the frame.
                return super.checkCanDoLoadMore(frame, recyclerView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The refresh check gets the same RecyclerView substitution.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }
        };
        refreshLayout.setPtrHandler(ptrHandler);

        // Pull-gesture tuning, the same values on each list screen here.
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

        // callback is set by a field initializer, so it already exists when this runs. request
        // must be created before the first load on the next line, which runs with offset 0 and
        // refreshFlag 1.
        request = new MsgIndexPresenter.MsgRecordPresenter(new MessageRepository(), callback);
        request.loadMsgRecord(UserSession.getOrg(), category, offset, pageSize);
        return view;
    }

    private ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord> callback
            = new ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord>() {
        @Override public String getTag() {
            return getFragmentId();
        }

        // Shows the page-level loading indicator only while the adapter holds no rows, so a
        // refresh or load-more over existing rows does not cover the list.
        @Override public void setLoading(boolean show) {
            if (adapter.getItems().size() <= 0) {
                CompanyAfficheFragment.this.showLoading(show);
            }
        }

        // Trace with pageSize 10: a first reply of 10 rows clears items, appends the 10, sets
        // offset to 1 and allows load-more. A pull-up then requests offset 1, and a reply of 4
        // rows is appended, making 14, which leaves only refresh available. A null or empty data
        // list appends nothing and also leaves only refresh.
        @Override public void showData(MsgIndexRecord data) {
            if (1 == refreshFlag) {
                offset = 0;
                items.clear();
            }

            // Ends the header or footer animation, whichever pull started this request.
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

        // On failure the list, offset and mode stay as they were; only the pull animation is
        // ended.
        @Override public void showError() {
            refreshLayout.refreshComplete();
        }

        @Override public void attachPresenter(MsgIndexPresenter.MsgRecordPresenter presenter) {
            // Replaces request with the given presenter. Guava's checkNotNull throws
            // NullPointerException on null.
            request = Preconditions.checkNotNull(presenter);
        }
    };

    @Override
    protected String getPageName() {
        return "CompanyAfficheFragment";
    }
}
