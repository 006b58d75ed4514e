/*
 * Shows a paged list of wish-reminder messages with pull-to-refresh at the top and
 * pull-to-load-more at the bottom, and opens a message's link when it is tapped. getContentView
 * builds the list and the refresh layout, creates the presenter and asks for page 0. Results come
 * back through messageCallback, which merges them into the shared messages list and gives that
 * list to the adapter. The isRefreshing flag is set by the pull handler before each request and
 * tells showData whether to replace or append. pageIndex advances only when a full page arrives.
 */
package com.valrodor.uzenith.module.message.wish;

import android.os.Bundle;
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
import com.valrodor.uzenith.presenter.MsgIndexPresenter;
import com.valrodor.uzenith.data.remote.MessageRepository;
import com.valrodor.uzenith.data.model.MsgDetail;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.web.UrlRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 祝福提醒相关Fragment
 */
public class WishMsgFragment extends TitleBarFragment {
    /**
     * Its mode switches between REFRESH and BOTH in showData, and that mode enables or disables
     * pulling up for the next page.
     */
    private PtrClassicFrameLayout refreshLayout;
    private WishMsgAdapter msgAdapter;
    private MsgIndexPresenter.MsgRecordPresenter messagePresenter;
    /**
     * Zero-based index of the next page to request. It only grows after a full page arrives, and
     * it goes back to 0 when refresh data comes back.
     */
    private int pageIndex = 0;
    /**
     * A response with at least this many items is taken to mean that more pages may exist.
     */
    private int pageSize = 10;
    private String messageType = "WISH_REMIND";
    /**
     * Holds the items of every page loaded so far, and the adapter is given this same list each
     * time.
     */
    private List<MsgDetail> messages = Collections.synchronizedList(new ArrayList<MsgDetail>());
    // 1: 下拉刷新, 0: 加载更多
    private int isRefreshing = 1;
    /**
     * Receives presenter results, and every method here works on fields of the enclosing fragment.
     */
    private ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord> messageCallback =
            new ModelListView<MsgIndexPresenter.MsgRecordPresenter, MsgIndexRecord>() {
                @Override
                public void setLoading(boolean isLoading) {
                    // Shows the full-screen loading state only while the list is empty, so a later
                    // refresh or load-more keeps the current items visible with just the pull
                    // indicator.
                    if (msgAdapter.getItems().size() > 0) {
                        // ignore
                    } else {
                        showLoading(isLoading);
                    }
                }

                @Override
                public void showData(MsgIndexRecord data) {
                    // Refresh results replace the list. This includes the first load from
                    // getContentView, because the flag starts at 1.
                    if (isRefreshing == 1) {
                        pageIndex = 0;
                        messages.clear();
                    }
                    refreshLayout.refreshComplete();
                    // A null response or a null or empty item list adds nothing, but the adapter
                    // is still refreshed and can show its empty state.
                    if (data != null && data.data != null && data.data.size() > 0)
                        messages.addAll(data.data);
                    msgAdapter.setShowEmpty(true, true);
                    msgAdapter.setItems(messages);
                    // Example: with pageSize 10, a first page of 10 items moves pageIndex to 1 and
                    // enables pulling up, which then asks for page 1. If that returns 4 items,
                    // pageIndex stays 1 and the mode drops to REFRESH, so no further load-more is
                    // offered.
                    if (data != null && data.data != null && data.data.size() >= pageSize) {
                        pageIndex++;
                        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
                    } else {
                        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
                    }
                }

                @Override
                public void showError() {
                    // Only stops the pull indicator. messages and pageIndex stay as they were, so
                    // the next pull asks for the same page again.
                    refreshLayout.refreshComplete();
                }

                @Override
                public void attachPresenter(MsgIndexPresenter.MsgRecordPresenter presenter) {
                    // Guava's checkNotNull throws NullPointerException for a null presenter
                    // instead of storing it.
                    messagePresenter = Preconditions.checkNotNull(presenter);
                }

                @Override
                public String getTag() {
                    return getFragmentId();
                }
            };

    @Override
    protected String getPageName() {
        return "WishMsgFragment";
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_wish_remind));
        View contentView = inflater.inflate(R.layout.layout_common_list, null, false);
        final RecyclerView recyclerView = (RecyclerView) $(contentView, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        msgAdapter = new WishMsgAdapter();
        recyclerView.setAdapter(msgAdapter);

        refreshLayout = (PtrClassicFrameLayout) $(contentView, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Marks the coming result as an append. The request uses the page index left by
                // the last full page.
                isRefreshing = 0;
                messagePresenter.loadMsgRecord(UserSession.getOrg(), messageType,
                        pageIndex, pageSize);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Always asks for page 0. pageIndex and the list are reset only when that response
                // reaches showData.
                isRefreshing = 1;
                messagePresenter.loadMsgRecord(UserSession.getOrg(), messageType,
                        0, pageSize);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Hands the RecyclerView itself to the default check instead of the supplied
                // content view, so the list's own scroll position decides whether a pull can
                // start.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Same substitution for pulling up at the bottom of the list.
                return super.checkCanDoLoadMore(frame, recyclerView, footer);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        msgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The cast assumes the adapter holds MsgDetail items, and a null item is ignored.
                MsgDetail msgDetail = (MsgDetail) msgAdapter.getItem(position);
                if (msgDetail != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", msgDetail.title);
                    UrlRouter.openUrl(getActivity(), msgDetail.link, bundle, true);
                }
            }
        });
        // Created only after msgAdapter and refreshLayout are set, because the callback methods
        // touch both.
        messagePresenter = new MsgIndexPresenter.MsgRecordPresenter(new MessageRepository(), messageCallback);
        // The first request uses page 0, since pageIndex still holds its initial value.
        messagePresenter.loadMsgRecord(UserSession.getOrg(), messageType, pageIndex, pageSize);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
