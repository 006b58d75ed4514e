/*
 * Lists business approval records page by page with pull-to-refresh and load-more, and opens a
 * record's detail page on tap. BusinessApprovalPresenter fetches each page and hands it to
 * dataCallback, which resets or extends the records list depending on pageMode and keeps the next
 * page's offset in loadedCount. Each result also passes its summary to an optional SummaryListener
 * and stores the result's timestamp as JSON under the org-id preference key, the entry
 * MsgClassifyFragment reads for its attendance counters. When a detail page returns a true
 * "result" extra, the list reloads from the first page.
 */
package com.valrodor.uzenith.module.message.approval;

import android.app.Activity;
import android.content.Intent;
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
import com.valrodor.uzenith.common.view.ptr.PtrHandler;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithAudit;
import com.valrodor.uzenith.data.model.AppSummary;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.message.approval.business.BusinessDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.BusinessApprovalPresenter;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusinessApprovalFragment extends TitleBarFragment {
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private BusinessRecordApprovalAdapter adapter;
    private BusinessApprovalPresenter presenter;
    // 1: reload from the first page, 0: append the next page
    private int pageMode = 1;
    /**
     * Holds every page shown so far; it is cleared only when a result arrives while pageMode is 1.
     */
    private List<AppBusinessRecordWithAudit> records = Collections.synchronizedList(new ArrayList<AppBusinessRecordWithAudit>());
    /**
     * Offset passed as the start of the next load-more; it changes only when a result reports a
     * further page or a refresh result arrives.
     */
    private int loadedCount;
    /**
     * Null when the fragment is built with the no-arg constructor, in which case summaries are not
     * forwarded.
     */
    private SummaryListener summaryView;

    public BusinessApprovalFragment() {
    }

    public BusinessApprovalFragment(SummaryListener summaryView) {
        this.summaryView = summaryView;
    }

    @Override
    protected void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Loads the first page only while the list is still empty, so returning to a filled tab
        // does not refetch; pageMode is left as it is.
        if (isVisibleToUser) {
            if (adapter != null && adapter.getItems().size() <= 0) {
                loadPage(0);
            }
        }
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_common_list, null, false);
        recyclerView = (RecyclerView) $(rootView, R.id.common_list);
        refreshLayout = (PtrClassicFrameLayout) $(rootView, R.id.refresh_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // pageMode must be set before loadPage, because showData reads it when the
                // response arrives to decide between appending and replacing.
                pageMode = 0;
                loadPage(loadedCount);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageMode = 1;
                loadPage(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Passes recyclerView instead of the given content view, so both pull checks test
                // the list itself.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame,
                                              View content, View footer) {
                return super.checkCanDoLoadMore(frame, recyclerView, footer);
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        adapter = new BusinessRecordApprovalAdapter();
        adapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppBusinessRecordWithAudit item = (AppBusinessRecordWithAudit) adapter.getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("business_detail", item.uuid);
                    // Request code 37 is matched in onActivityResult to pick up the detail page's
                    // result.
                    PageNavigator.startSinglePageForResultFromRoot(BusinessApprovalFragment.this,BusinessDetailFragment.class, bundle
                            , 37, true);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        presenter = new BusinessApprovalPresenter(new BusinessRepository(), dataCallback);
        return rootView;
    }

    /**
     * Callers pass 0 for the first page or loadedCount for the next one; the org, the fixed value
     * 2 and the counts from MsgApprovalManageFragment go with it.
     */
    public void loadPage(int lastUUID) {
        presenter.loadBusinessRecord(UserSession.getOrg(), Integer.valueOf("2"), lastUUID, MsgApprovalManageFragment.getApprovalCounts());
    }

    @Override
    protected String getPageName() {
        return "BusinessApprovalFragment";
    }

    private ModelListView<BusinessApprovalPresenter, ApprovalRecord<AppBusinessRecordWithAudit>> dataCallback = new ModelListView<BusinessApprovalPresenter, ApprovalRecord<AppBusinessRecordWithAudit>>() {

        @Override
        public void setLoading(boolean loading) {
            // The inner progress view appears only while the list is empty; later loads rely on
            // the pull header or footer.
            if (adapter.getItems().size() <= 0) {
                showInnerProgress(loading);
            }
        }

        @Override
        public void showData(ApprovalRecord<AppBusinessRecordWithAudit> data) {
            refreshLayout.refreshComplete();
            if (summaryView!=null){
                AppSummary summary = data.summary;
                // Forces the work-out count on the summary object to 0 before it reaches the
                // listener.
                summary.workOutCount = 0;
                summaryView.onSummaryLoaded(summary);
            }
            // A refresh result discards earlier pages and resets the offset before appending; a
            // load-more result keeps them.
            if (pageMode == 1) {
                loadedCount = 0;
                records.clear();
            }
            if (data.pageData.list != null && data.pageData.list.size() > 0) {
                records.addAll(data.pageData.list);
            }
            adapter.setShowEmpty(true);
            adapter.setItems(records);
            // Overwrites the org-keyed preference on every page, and MsgClassifyFragment parses
            // this value as a JSON map for its attendance parameters.
            PreferenceUtils.putString(UserSession.getOrg(), JsonUtils.toJson(data.timestamp));
            // Example: a first page of 20 with a next page sets records and loadedCount to 20;
            // load-more then calls loadPage(20), and a second page of 15 with no next page brings
            // records to 35, switches to refresh-only and leaves loadedCount at 20.
            if (data.pageData.hasNextPage) {
                loadedCount = records.size();
                refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
            } else {
                refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
            }
        }

        @Override
        public void showError() {
            // A failure keeps the loaded records and the current mode; only the header or footer
            // is closed.
            refreshLayout.refreshComplete();
        }

        @Override
        public void attachPresenter(BusinessApprovalPresenter presenter) {
            // Guava's checkNotNull throws NullPointerException on null; the presenter field itself
            // is assigned in getContentView.
            BusinessApprovalPresenter checkedPresenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }


        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 37:
                // A cancelled result or one without an Intent causes no reload.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    break;
                }
                Bundle bundle = data.getExtras();
                // The detail page signals through the boolean extra "result"; true goes back to
                // page one and replaces the list.
                boolean isRefresh = bundle.getBoolean("result");
                if (isRefresh) {
                    pageMode = 1;
                    loadPage(0);
                }
                break;
        }
    }


}
