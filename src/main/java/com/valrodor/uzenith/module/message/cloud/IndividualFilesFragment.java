/*
 * Shows the individual tab of cloud documents as a pull-to-refresh list with no title bar.
 * getContentView builds the RecyclerView, refresh header and CloudFileAdapter, creates a
 * CloudDocPresenter that reports back through the callback field, and starts the first load at
 * once. Loads go to the presenter with the user's org and the individual key, and pulls repeat
 * them. The callback ends the refresh and fills the adapter, and a tapped document opens
 * CommonRecordFragment.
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

public class IndividualFilesFragment extends TitleBarFragment {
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

        // The adapter must exist before loadFiles runs below, because the callback's setLoading
        // reads its items.
        adapter = new CloudFileAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The adapter has already checked that the position is in range, so this lookup
                // stays inside the list.
                CloudDocDetail doc = (CloudDocDetail) adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The document is passed as a Parcelable under the key docment_detail, and
                // CommonRecordFragment must read that same key.
                bundle.putParcelable("docment_detail", doc);
                PageNavigator.startSinglePage(IndividualFilesFragment.this, CommonRecordFragment.class, bundle);
            }
        });

        // The callback field is set by a field initializer before this method runs, so the
        // presenter gets a non-null view.
        presenter = new CloudDocPresenter(new CloudDocRepository(), callback);
        // Unlike CompanyFilesFragment, this page loads as soon as its view is built, even while it
        // is off screen. The presenter must already be assigned at this point.
        loadFiles();

        return view;
    }

    @Override
    protected String getPageName() {
        return "IndividualFilesFragment";
    }

    private void loadFiles() {
        // Differs from the company page only in passing INDIVIDUAL_KEY with the org from
        // UserSession.
        presenter.onDocsRequested(UserSession.getOrg(), CloudFilesFragment.INDIVIDUAL_KEY);
    }

    private CloudDocContract.CloudDocView callback = new CloudDocContract.CloudDocView() {
        @Override
        public void setLoading(boolean active) {
            // The inner progress shows only while the list is empty. A pull over existing items
            // relies on the refresh header instead.
            if (adapter.getItems().size() > 0) {
                return;
            }

            showInnerProgress(active);
        }

        @Override
        public void showEmpty() {
            // Closes the pull header and keeps the items already shown.
            refreshLayout.refreshComplete();
        }

        @Override
        public void retry() {

        }

        @Override
        public void showDocs(List<CloudDocDetail> docs) {
            refreshLayout.refreshComplete();
            // An empty result keeps the previous items instead of clearing the list.
            if (docs.size() > 0) {
                adapter.setItems(docs);
            }
        }

        @Override
        public void appendDocs(List<CloudDocDetail> docs) {

        }

        @Override
        public void attachPresenter(CloudDocContract.CloudDocActions presenter) {
            // Guava's checkNotNull throws NullPointerException for null and otherwise stores the
            // presenter as given.
            IndividualFilesFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            // The tag is the base fragment's id, so callbacks can be told apart per fragment
            // instance.
            return getFragmentId();
        }
    };
}
