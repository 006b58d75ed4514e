/*
 * Shows the department message index, one row per category summary. It is loaded in a single
 * request for a comma-separated list of types and supports pull-down refresh only. Each response
 * replaces the adapter's items with the returned list. Tapping a row opens
 * DepartmentCommonFragment with the row's category code and title as the "category" and "name"
 * arguments, and that fragment requires both to be non-empty.
 */
package com.valrodor.uzenith.module.message.department;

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
import com.valrodor.uzenith.common.view.ptr.PtrHelper;
import com.valrodor.uzenith.common.view.ptr.PtrRefreshHandler;
import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.data.remote.MessageRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.MsgIndexPresenter;
import com.valrodor.uzenith.utils.PageNavigator;

import java.util.List;

public class DepartmentMsgFragment extends TitleBarFragment {

    private MsgIndexPresenter request;

    private DepartmentMsgAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Comma-separated type names sent in one searchMsgIndex call. They are the names
     * DepartmentCommonFragment maps its numeric codes to.
     */
    private String types = "CONTRACT_RENEW,DEPT_EMPLOYEE_ENTRY,DEPT_EMPLOYEE_RESIGN,INTERVIEW,EMPLOYEE_PROBATION";

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        setTitle(getString(R.string.label_department_msg));
        View view = inflater.inflate(R.layout.layout_common_list, null, false);

        RecyclerView recyclerView = (RecyclerView) $(view, R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        adapter = new DepartmentMsgAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrClassicFrameLayout) $(view, R.id.refresh_view);
        refreshLayout.setLastUpdateTimeRelateObject(this);

        // Refresh-only handler with no load-more, since each request returns the whole index.
        PtrRefreshHandler ptrHandler = new PtrRefreshHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                request.searchMsgIndex(UserSession.getOrg(), types, null);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Unlike the paged screens, this checks the content view the frame passes in.
                return PtrHelper.checkContentCanBePulledDown(frame,content,header);
            }
        };
        refreshLayout.setPtrHandler(ptrHandler);

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null record at that position opens nothing.
                MsgIndexRecord meg = (MsgIndexRecord) adapter.getItem(position);
                if (meg != null) {
                    Bundle bundle = new Bundle();
                    // Passes the raw category code, which DepartmentCommonFragment maps to a type
                    // name. That fragment finishes at once if the code or the title is empty.
                    bundle.putString("category", meg.category);
                    bundle.putString("name", meg.title);
                    PageNavigator.startSinglePage(DepartmentMsgFragment.this, DepartmentCommonFragment.class, bundle);
                }
            }
        });

        // callback comes from a field initializer and is ready here. request must be created
        // before the first search on the next line.
        request = new MsgIndexPresenter(new MessageRepository(), callback);
        request.searchMsgIndex(UserSession.getOrg(), types, null);
        return view;
    }

    private ModelListView<MsgIndexPresenter, List<MsgIndexRecord>> callback
            = new ModelListView<MsgIndexPresenter, List<MsgIndexRecord>>() {
        @Override public String getTag() {
            return getFragmentId();
        }

        // The loading indicator is shown only while no rows are displayed, so a refresh keeps the
        // current rows visible.
        @Override public void setLoading(boolean show) {
            if (adapter.getItems().size() <= 0) {
                DepartmentMsgFragment.this.showLoading(show);
            }
        }

        // Replaces the items wholesale rather than appending, because each response is the full
        // index.
        @Override public void showData(List<MsgIndexRecord> data) {
            refreshLayout.refreshComplete();
            adapter.setShowEmpty(true, true);
            adapter.setItems(data);
        }

        // The existing rows stay as they are, and only the pull animation ends.
        @Override public void showError() {
            refreshLayout.refreshComplete();
        }

        @Override public void attachPresenter(MsgIndexPresenter presenter) {
            // Guava's checkNotNull rejects a null presenter with NullPointerException.
            request = Preconditions.checkNotNull(presenter);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getPageName() {
        return "DepartmentMsgFragment";
    }
}
