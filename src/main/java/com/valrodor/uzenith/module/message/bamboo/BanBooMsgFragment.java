/*
 * Shows a pull-to-refresh list of BAMBOO_TRENDS messages for the current organization and pages
 * through them with MsgRecordPresenter. getContentView builds the list and refresh layout, creates
 * the presenter with presenterView and sends the first request. Replies come back to
 * presenterView.showData, which either replaces or extends msgList depending on loadMode. loadMode
 * and page are shared: the pull handlers set the mode and request a page, and showData reads the
 * mode and moves page on. So a request must set loadMode before its reply arrives.
 */
package com.valrodor.uzenith.module.message.bamboo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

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

public class BanBooMsgFragment extends TitleBarFragment {
    /**
     * Index of the next page that load-more asks for; it is reset to 0 by refresh replies and
     * moves on only after a full page arrives.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Starts at 1 so the reply to the first request, sent from getContentView, is treated as a
     * refresh and clears the list.
     */
    private int loadMode = 1;// 1:下拉刷新;0:上拉加载更多
    private String msgType = "BAMBOO_TRENDS";

    /**
     * Holds every loaded page; showData hands this same list to the adapter each time.
     */
    private List<MsgDetail> msgList = Collections.synchronizedList(new ArrayList<MsgDetail>());

    private PtrClassicFrameLayout refreshLayout;
    private MsgDetailAdapter adapter;
    private MsgIndexPresenter.MsgRecordPresenter presenter;
    private ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord> presenterView = new ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord>() {
        @Override
        public void setLoading(boolean pullToRefresh) {
            showLoading(pullToRefresh);
        }

        @Override
        public void showData(MsgIndexRecord data) {
            // A refresh reply throws away earlier pages, so page goes back to 0 before the count
            // check below can move it to 1.
            if (loadMode == 1) {
                page = 0;
                msgList.clear();
            }
            refreshLayout.refreshComplete();
            if (data.data != null && data.data.size() > 0) {
                msgList.addAll(data.data);
            }
            adapter.setShowEmpty(true, true);
            adapter.setItems(msgList);
            // A full page means more may exist. With pageSize 10, a reply of 10 items moves page
            // from 0 to 1 and turns on load-more (BOTH). A later reply of 4 items is still
            // appended, but it switches the mode to REFRESH, so pulling up no longer sends
            // requests.
            if (data.data != null && data.data.size() >= pageSize) {
                page++;
                refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
            } else {
                refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
            }
        }

        @Override
        public void showError() {
            // Only stops the spinner; page and msgList stay unchanged, so the next load-more asks
            // for the same page again.
            refreshLayout.refreshComplete();
        }

        @Override
        public void attachPresenter(MsgIndexPresenter.MsgRecordPresenter presenter) {
            BanBooMsgFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_banboo_msg));
        View view = inflater.inflate(R.layout.layout_common_list, null, false);

        final RecyclerView recyclerView = (RecyclerView) $(view, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundResource(R.color.main_background);

        adapter = new MsgDetailAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrClassicFrameLayout) $(view, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the current page; showData appends the reply because loadMode is 0.
                loadMode = 0;
                presenter.loadMsgRecord(UserSession.getOrg(), msgType, page, pageSize);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMode = 1;
                // Always asks for page 0, whatever page holds, because showData resets paging when
                // loadMode is 1.
                presenter.loadMsgRecord(UserSession.getOrg(), msgType, 0, pageSize);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the RecyclerView instead of the given content view, so the pull checks
                // look at the list's own scroll position.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoLoadMore(frame, recyclerView, header);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
            }
        });

        // The presenter reports back through presenterView; this first request uses page 0 and,
        // with loadMode 1, replaces the list.
        presenter = new MsgIndexPresenter.MsgRecordPresenter(new MessageRepository(), presenterView);
        presenter.loadMsgRecord(UserSession.getOrg(), msgType, page, pageSize);
        return view;
    }

    @Override
    protected String getPageName() {
        return "BanBooMsgFragment";
    }
}
