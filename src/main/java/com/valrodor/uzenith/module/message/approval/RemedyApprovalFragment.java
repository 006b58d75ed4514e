/*
 * Shows a paged, pull-to-refresh list of remedy approval records and starts the first request as
 * soon as its view is built. Pull down and pull up set refreshMode to 1 or 0 before calling
 * loadRemedyRecords. The presenter then answers through callback: showData clears the records only
 * in mode 1, appends the page, and sets loadOffset and the pull modes from hasNextPage. Every
 * response reports the summary to the host with the check-in count zeroed, and stores the
 * timestamp that getApprovalCounts sends back on the next request. A successful action on a detail
 * page reloads from the start.
 */
package com.valrodor.uzenith.module.message.approval;

import android.app.Activity;
import android.content.Intent;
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
import com.valrodor.uzenith.common.view.ptr.PtrFrameLayout.Mode;
import com.valrodor.uzenith.common.view.ptr.PtrHandler;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithAudit;
import com.valrodor.uzenith.data.model.AppSummary;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.message.approval.remedy.RemedyDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.MakeupApprovalPresenter;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemedyApprovalFragment extends TitleBarFragment {

  private MakeupApprovalPresenter presenter;
  private PtrClassicFrameLayout refreshView;
  private RecyclerView recyclerView;
  private SummaryListener summaryListener;
  private MakeupTimeApprovalAdapter adapter;
  /**
   * Offset for the next pull up; it is set to the record count only when another page exists.
   */
  private int loadOffset;
  // 1: reload from the first page, 0: append the next page
  private int refreshMode = 1;
  /**
   * Accumulates the pages since the last reload, and the adapter is given this list after each
   * response.
   */
  private List<AppMakeupTimeRecordWithAudit> records = Collections.synchronizedList(new ArrayList<AppMakeupTimeRecordWithAudit>());

  /**
   * Leaves summaryListener null, in which case showData reports no summary.
   */
  public RemedyApprovalFragment() {
  }

  public RemedyApprovalFragment(SummaryListener summaryListener) {
    this.summaryListener = summaryListener;
  }

  @Override
  protected boolean isTitleVisibleDefault() {
    return false;
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.layout_common_list, null, false);
    recyclerView = (RecyclerView) $(view, R.id.common_list);
    refreshView = (PtrClassicFrameLayout) $(view, R.id.refresh_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    refreshView.setLastUpdateTimeRelateObject(this);
    refreshView.setPtrHandler(new PtrHandler() {
      @Override
      public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
        refreshMode = 0;
        loadRemedyRecords(loadOffset);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        refreshMode = 1;
        loadRemedyRecords(0);
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses the list instead of the content view passed in, so the checks read the list's own
        // scroll position.
        return super.checkCanDoRefresh(frame, recyclerView, header);
      }

      @Override
      public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return super.checkCanDoLoadMore(frame, recyclerView, footer);
      }
    });
    refreshView.setResistance(1.7f);
    refreshView.setRatioOfHeaderHeightToRefresh(1.2f);
    refreshView.setDurationToClose(200);
    refreshView.setDurationToCloseHeader(1000);
    refreshView.setPullToRefresh(false);
    refreshView.setKeepHeaderWhenRefresh(true);
    adapter = new MakeupTimeApprovalAdapter();
    adapter.setItemListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View itemView, int position) {
        // A null item, meaning no row at that position, opens nothing.
        AppMakeupTimeRecordWithAudit item = (AppMakeupTimeRecordWithAudit) adapter.getItem(position);
        if (item != null) {
          Bundle bundle = new Bundle();
          bundle.putString("remedy_detail", item.uuid);
          // Request code 37 comes back to onActivityResult; the detail page receives the uuid
          // under "remedy_detail".
          PageNavigator.startSinglePageForResultFromRoot(RemedyApprovalFragment.this, RemedyDetailFragment.class, bundle, 37, true);
        }
      }
    });
    recyclerView.setAdapter(adapter);
    presenter = new MakeupApprovalPresenter(new BusinessRepository(), callback);
    // The first request goes out here, as the view is built, rather than waiting for the tab to
    // become visible; refreshMode starts at 1, so the first response replaces the list.
    loadRemedyRecords(0);
    return view;
  }

  private ModelListView<MakeupApprovalPresenter, ApprovalRecord<AppMakeupTimeRecordWithAudit>> callback = new ModelListView<MakeupApprovalPresenter, ApprovalRecord<AppMakeupTimeRecordWithAudit>>() {
    @Override
    public void attachPresenter(MakeupApprovalPresenter presenter) {
      presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setLoading(boolean loading) {
      // The inner progress appears only when no rows are shown yet, so refreshing a filled list
      // shows only the pull header.
      int count = adapter.getItems().size();
      if (count <= 0)
        showInnerProgress(loading);
    }

    @Override
    public void showData(ApprovalRecord<AppMakeupTimeRecordWithAudit> data) {
      refreshView.refreshComplete();
      if (summaryListener != null) {
        AppSummary summary = data.summary;
        // Zeroing checkInOutCount makes the host hide this tab's marker while the other two tabs
        // follow the server.
        summary.checkInOutCount = 0;
        summaryListener.onSummaryLoaded(summary);
      }
      // Mode 1 drops the old rows and resets the offset, while mode 0 keeps them so the new page
      // is appended.
      if (refreshMode == 1) {
        loadOffset = 0;
        records.clear();
      }
      if (data.pageData.list != null && data.pageData.list.size() > 0) {
        records.addAll(data.pageData.list);
      }
      adapter.setShowEmpty(true);
      adapter.setItems(records);
      // getApprovalCounts reads this value back for the next request of any list.
      PreferenceUtils.putString(UserSession.getOrg(), JsonUtils.toJson(data.timestamp));
      // For example, with 40 records and hasNextPage true, the next pull up requests offset 40;
      // when it is false, loadOffset keeps its old value and only pull down is enabled.
      if (data.pageData.hasNextPage) {
        loadOffset = records.size();
        refreshView.setMode(Mode.BOTH);
      } else {
        refreshView.setMode(Mode.REFRESH);
      }
    }

    @Override
    public void showError() {
      // A failed request closes the header and leaves the rows, offset and mode untouched.
      refreshView.refreshComplete();
    }

    @Override
    public String getTag() {
      return getFragmentId();
    }
  };


  public void loadRemedyRecords(int offset) {
    // Type 1 matches the first key of getApprovalCounts, whose stored timestamps go with the
    // request.
    presenter.loadMakeupRecord(UserSession.getOrg(), Integer.valueOf("1"), offset, MsgApprovalManageFragment.getApprovalCounts());
  }

  @Override
  protected String getPageName() {
    return "RemedyApprovalFragment";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 37:
        // Reloads only when data is present, the result is RESULT_OK and the "result" extra is
        // true.
        if (data != null && resultCode == Activity.RESULT_OK) {
          boolean isExecuteSuccess = data.getExtras().getBoolean("result");
          if (isExecuteSuccess) {
            refreshMode = 1;
            loadRemedyRecords(0);
          }
        }
        break;
      default:
        break;
    }
  }
}
