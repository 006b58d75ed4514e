/*
 * Shows a paged, pull-to-refresh list of leave approval records. A pull down sets refreshMode to 1
 * and requests offset 0, and a pull up sets it to 0 and requests loadOffset. The presenter answers
 * through callback, whose showData reads refreshMode to decide whether to clear the records before
 * appending, then moves loadOffset and switches the pull modes. Each response also sends the
 * summary to the host with the leave count zeroed, and stores the response timestamp under the
 * organisation key, which getApprovalCounts reads back for the next request. The first load
 * happens when the tab becomes visible with an empty list.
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
import com.valrodor.uzenith.data.model.AppLeaveRecordWithAudit;
import com.valrodor.uzenith.data.model.AppSummary;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.message.approval.leava.LeaveDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.LeaveApprovalPresenter;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PageNavigator;
import com.valrodor.uzenith.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaveApprovalFragment extends TitleBarFragment {

  private RecyclerView recyclerView;
  private PtrClassicFrameLayout refreshView;
  private LeaveRecordApprovalAdapter adapter;
  private LeaveApprovalPresenter presenter;
  private SummaryListener summaryListener;
  /**
   * Offset of the next page to request; it becomes the loaded record count when another page
   * exists and is reset to 0 on a reload.
   */
  private int loadOffset;
  // 1: reload from the first page, 0: append the next page
  private int refreshMode = 1;
  /**
   * Holds every page loaded since the last reload; the adapter is handed this same list after each
   * response.
   */
  private List<AppLeaveRecordWithAudit> records = Collections.synchronizedList(new ArrayList<AppLeaveRecordWithAudit>());

  /**
   * With this constructor summaryListener stays null, and showData then skips summary reporting.
   */
  public LeaveApprovalFragment() {
  }

  public LeaveApprovalFragment(SummaryListener summaryListener) {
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
        loadLeaveRecords(loadOffset);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        refreshMode = 1;
        loadLeaveRecords(0);
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The list replaces the content view passed in, so the default top and bottom checks test
        // the list's own scroll position.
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

    adapter = new LeaveRecordApprovalAdapter();
    adapter.setItemListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View itemView, int position) {
        // A position with no item yields null, and a null item opens nothing.
        AppLeaveRecordWithAudit item = (AppLeaveRecordWithAudit) adapter.getItem(position);
        if (item != null) {
          Bundle bundle = new Bundle();
          bundle.putString("leave_detail", item.uuid);
          // Request code 37 is the one onActivityResult checks; the record uuid travels under the
          // "leave_detail" key.
          PageNavigator.startSinglePageForResultFromRoot(LeaveApprovalFragment.this, LeaveDetailFragment.class, bundle, 37, true);
        }
      }
    });
    recyclerView.setAdapter(adapter);
    presenter = new LeaveApprovalPresenter(new BusinessRepository(), callback);
    return view;
  }

  private ModelListView<LeaveApprovalPresenter, ApprovalRecord<AppLeaveRecordWithAudit>> callback = new ModelListView<LeaveApprovalPresenter, ApprovalRecord<AppLeaveRecordWithAudit>>() {
    @Override
    public void attachPresenter(LeaveApprovalPresenter presenter) {
      presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setLoading(boolean loading) {
      // The inner progress is shown only while the list is empty, so a refresh over existing rows
      // shows only the pull header.
      int count = adapter.getItems().size();
      if (count <= 0)
        showInnerProgress(loading);
    }

    @Override
    public void showData(ApprovalRecord<AppLeaveRecordWithAudit> data) {
      // Closes the pull header first, whatever the response holds.
      refreshView.refreshComplete();
      if (summaryListener != null) {
        AppSummary summary = data.summary;
        // Zeroing leaveCount before passing the summary on makes the host hide the leave tab's
        // marker, while the other tabs follow the server counts.
        summary.leaveCount = 0;
        summaryListener.onSummaryLoaded(summary);
      }
      // In reload mode the old rows are dropped before the new page is added, and in append mode
      // they are kept.
      if (refreshMode == 1) {
        loadOffset = 0;
        records.clear();
      }
      adapter.setShowEmpty(true);
      if (data.pageData.list != null && data.pageData.list.size() > 0) {
        records.addAll(data.pageData.list);
      }
      adapter.setItems(records);
      // The next request reads this stored timestamp back through getApprovalCounts.
      PreferenceUtils.putString(UserSession.getOrg(), JsonUtils.toJson(data.timestamp));

      // For example, 20 records loaded and another page reported gives loadOffset 20 and
      // Mode.BOTH, which enables pulling up; without a next page only pulling down stays
      // available.
      if (data.pageData.hasNextPage) {
        loadOffset = records.size();
        refreshView.setMode(Mode.BOTH);
      } else {
        refreshView.setMode(Mode.REFRESH);
      }
    }

    @Override
    public void showError() {
      // On failure only the header closes; records, offset and mode keep their values.
      refreshView.refreshComplete();
    }

    @Override
    public String getTag() {
      return getFragmentId();
    }
  };

  public void loadLeaveRecords(int offset) {
    // Type 3 matches the third key that getApprovalCounts fills. Callers set refreshMode before
    // calling, and the visibility path relies on whatever value it already holds.
    presenter.loadLeaveRecord(UserSession.getOrg(), Integer.valueOf("3"), offset, MsgApprovalManageFragment.getApprovalCounts());
  }

  @Override
  protected void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    // adapter is null until getContentView has run, and a load starts only when the tab is visible
    // and empty, so returning to a filled tab fetches nothing.
    if (isVisibleToUser && adapter != null) {
      int count = adapter.getItems().size();
      if (count <= 0)
        loadLeaveRecords(0);
    }
  }

  @Override
  protected String getPageName() {
    return "LeaveApprovalFragment";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 37:
        // A reload needs data to be present, RESULT_OK and a true "result" extra; otherwise the
        // list stays as it is.
        if (data != null && resultCode == Activity.RESULT_OK) {
          boolean isExecuteSuccess = data.getExtras().getBoolean("result");
          if (isExecuteSuccess) {
            refreshMode = 1;
            loadLeaveRecords(0);
          }
        }
        break;
      default:
        break;
    }
  }
}
