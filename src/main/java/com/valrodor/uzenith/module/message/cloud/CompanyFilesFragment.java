/*
 * Shows the company tab of cloud documents as a pull-to-refresh list with no title bar.
 * getContentView builds the RecyclerView, refresh header and CloudFileAdapter, then creates a
 * CloudDocPresenter that reports back through the callback field. Loading starts when the page
 * becomes visible with an empty list, or on a pull. Each load asks the presenter with the user's
 * org and the company key. The callback ends the refresh and fills the adapter, and a tapped
 * document opens CommonRecordFragment.
 */
package com.valrodor.uzenith.module.message.cloud;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.DividerItemDecoration;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.ptr.PtrClassicFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout;
import com.valrodor.uzenith.common.view.ptr.PtrHelper;
import com.valrodor.uzenith.common.view.ptr.PtrRefreshHandler;
import com.valrodor.uzenith.contract.CloudDocContract;
import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.data.remote.CloudDocRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.CloudDocPresenter;
import com.valrodor.uzenith.utils.PageNavigator;

import java.util.List;

public class CompanyFilesFragment extends TitleBarFragment {
    private CloudFileAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Created in getContentView. attachPresenter can replace it but refuses null.
     */
    private CloudDocContract.CloudDocActions presenter;

    @Override
    protected boolean isTitleVisibleDefault() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params from the XML are not applied here.
        View view = inflater.inflate(R.layout.layout_common_list, null, false);
        recyclerView = (RecyclerView) $(view, R.id.common_list);
        refreshLayout = (PtrClassicFrameLayout) $(view, R.id.refresh_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.bg_divider1)));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFiles();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrHelper.checkContentCanBePulledDown(frame, content, header);
            }
        });

        //下拉刷新阻尼系数
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // The adapter is created before the presenter because the callback's setLoading and
        // showDocs read it.
        adapter = new CloudFileAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The adapter has already range-checked the position, so getItem here stays inside
                // the list.
                CloudDocDetail doc = (CloudDocDetail) adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The document is passed as a Parcelable under the key docment_detail, and the
                // opened page must read that same key.
                bundle.putParcelable("docment_detail", doc);
                PageNavigator.startSinglePage(CompanyFilesFragment.this, CommonRecordFragment.class, bundle);
            }
        });

        // The callback field is set by a field initializer, which runs before getContentView, so
        // the presenter never receives null here.
        presenter = new CloudDocPresenter(new CloudDocRepository(), callback);

        return view;
    }

    @Override
    protected String getPageName() {
        return "CompanyFilesFragment";
    }

    @Override
    protected void onVisibleToUserChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHint) {
        if (isVisibleToUser) {
            // Loads only when the page is shown with no items. Showing it again after items exist
            // does not reload, so a pull is needed to refresh. Before the view is built, adapter
            // is null and nothing happens.
            if (adapter != null && adapter.getItems().size() <= 0) {
                loadFiles();
            }
        }
    }

    private void loadFiles() {
        // Differs from IndividualFilesFragment only in passing COMPANY_KEY with the org from
        // UserSession.
        presenter.onDocsRequested(UserSession.getOrg(), CloudFilesFragment.COMPANY_KEY);
    }

    private CloudDocContract.CloudDocView callback = new CloudDocContract.CloudDocView() {
        @Override
        public void setLoading(boolean active) {
            // The inner progress shows only while the list is empty. A refresh over existing items
            // relies on the pull header and does not cover the list.
            if (adapter.getItems().size() > 0) {
                return;
            }

            showInnerProgress(active);
        }

        @Override
        public void showEmpty() {
            // Closes the pull header and keeps whatever items the adapter already shows.
            refreshLayout.refreshComplete();
        }

        @Override
        public void retry() {

        }

        @Override
        public void showDocs(List<CloudDocDetail> docs) {
            refreshLayout.refreshComplete();
            // An empty result leaves earlier items in place, the same as showEmpty.
            if (docs.size() > 0) {
                adapter.setItems(docs);
            }
        }

        @Override
        public void appendDocs(List<CloudDocDetail> docs) {

        }

        @Override
        public void attachPresenter(CloudDocContract.CloudDocActions presenter) {
            // Guava's checkNotNull throws NullPointerException for null and otherwise returns the
            // presenter unchanged.
            CompanyFilesFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };
}
