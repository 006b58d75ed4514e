/*
 * Lists business-trip sign records, filtered by sign type, by status and by an optional keyword.
 * Every filter pick, search key, search cancel and onResume goes through searchRecords. It shows
 * the loading view, locks the filters and asks the presenter for records; the presenter answers
 * through callback. callback stores the result in records and refills the adapter. A row's sign
 * button submits a sign and swaps the updated item into records.list. The map button passes the
 * same records on to the map page.
 */
package com.valrodor.uzenith.module.work;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelListView;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.data.model.BusinessRecordsResult;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.dictionary.LeaveSignOptions;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.message.approval.business.BusinessDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.BusinessRecordsPresenter;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.utils.ListUtils;
import com.valrodor.uzenith.utils.PageNavigator;

/**
 * 出差记录.
 * 
 */
public class BusinessRecordFragment extends TitleBarFragment {

  private View rightTitleButton, searchButton, searchContainer, loadingView;
  private PopupMenu signTypePopup, statusTypePopup;
  private EditText searchBox;
  private TextView searchCancel, signTypeView, statusTypeView;
  private RecyclerView recordList;
  private BusinessRecordAdapter adapter;
  private BusinessRecordsPresenter presenter;
  /**
   * Last result delivered to showData. The sign callback and the map button both read it, and it
   * stays null until the first load returns.
   */
  private BusinessRecordsResult records;
  /**
   * The selected filter keys are sent with every load. Both start at 0, so the label loops further
   * down show whichever option has key 0.
   */
  private int signTypeId = 0;
  private int statusTypeId = 0;

  @Override
  protected boolean isTitleVisibleDefault() {
    return true;
  }

  @Override
  protected View getContentView(LayoutInflater inflater) {
    // The inflated layout carries its own back, right and search buttons, so the base title bar is
    // hidden.
    setTitleBarVisible(false);
    View view = inflater.inflate(R.layout.layout_business_record, null);
    View backButton = $(view, R.id.title_bar_left);

    rightTitleButton = $(view, R.id.title_bar_right);
    searchButton = $(view, R.id.title_bar_search);
    searchContainer = $(view, R.id.search_container);
    searchBox = $(view, R.id.search_box);
    searchCancel = $(view, R.id.search_cancel);
    recordList = $(view, R.id.business_record_list);
    loadingView = $(view, R.id.business_loading);
    signTypeView = $(view, R.id.business_sign_type);
    statusTypeView = $(view, R.id.business_status_type);
    View showOnMapButton = $(view, R.id.business_loc);

    searchBox.setHint(R.string.tip_input_company_or_address);
    searchCancel.setTextColor(getResources().getColor(R.color.text5));
    searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action triggers a load. Returning false leaves the editor's default
        // handling of the action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchRecords();
        }
        return false;
      }
    });
    // Must run after the views above are looked up, because it touches the search container, the
    // title buttons and the search box.
    setSearchMode(false);
    signTypePopup = new PopupMenu(getActivity());
    statusTypePopup = new PopupMenu(getActivity());

    bindClick(backButton, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        finish();
      }
    });

    bindClick(rightTitleButton, new OnThrottledClickListener() {

      @Override
      public void onThrottledClick(View v) {
        PageNavigator.startSinglePage(BusinessRecordFragment.this,
            ApplyBusinessOutFragment.class, null);
      }
    });

    recordList.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new BusinessRecordAdapter();
    adapter.setSignListener(new BusinessRecordAdapter.OnSignListener() {

      @Override
      public void onSignClick(BusinessSign businessSign) {
        // The loading indicator is raised before the request, and both the success and failure
        // callbacks clear it.
        showLoading(true);
        BusinessSignUtils.submitBusinessSign(BusinessRecordFragment.this,
            businessSign.uuid, getFragmentId(), new BusinessSignUtils.BusinessSignCallback() {
              @Override
              public void onSigned(BusinessSign businessSign) {
                if (records != null) {
                  // replaceItem swaps the matching entry for the updated sign, so the row shows
                  // its new state without a full reload.
                  ListUtils.replaceItem(records.list, businessSign);
                }
                adapter.setItems(records.list);
                showLoading(false);
              }

              @Override
              public void onSignFailed() {
                showLoading(false);
              }
            });
      }
    });

    adapter.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(View view, int position) {
        BusinessSign businessDetail = adapter.getItem(position);
        if (businessDetail != null) {
          Bundle args = new Bundle();
          // Only the uuid is passed; the detail page receives it under the "business_detail" key.
          args.putString("business_detail", businessDetail.uuid);
          PageNavigator.startSinglePage(BusinessRecordFragment.this, BusinessDetailFragment.class, args);
        }
      }
    });
    recordList.setAdapter(adapter);

    bindClick(searchButton, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        setSearchMode(true);
      }
    });

    bindClick(searchCancel, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // Leaving search mode clears the search box, so the reload that follows runs with an empty
        // keyword.
        setSearchMode(false);
        searchRecords();
      }
    });

    bindClick(showOnMapButton, new OnThrottledClickListener() {

      @Override
      public void onThrottledClick(View v) {
        Bundle bundle = new Bundle();
        // Records go to the map page only when todayList is present; otherwise the page opens with
        // an empty bundle.
        if (records != null && records.todayList != null) {
          bundle.putParcelable("business_locations", records);
        }
        PageNavigator.startSinglePage(BusinessRecordFragment.this,
            BusinessSignMapFragment.class, bundle);
      }
    });

    bindClick(signTypeView, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // indexOfPairKey turns the current key into a list position, so the popup can mark the
        // current choice.
        signTypePopup.show(signTypeView, LeaveSignOptions.signTypeLabels,
            BusinessSignUtils.indexOfPairKey(LeaveSignOptions.signTypeOptions, signTypeId),
            new OnItemClickListener() {
              @Override
              public void onItemClick(View v, int position) {
                // The position chosen in the popup indexes signTypeOptions directly, so
                // signTypeLabels must be in the same order.
                Pair<Integer, String> opt = LeaveSignOptions.signTypeOptions.get(position);
                if (opt != null) {
                  signTypeId = opt.first;
                  signTypeView.setText(opt.second);
                  searchRecords();
                }
              }
            });
      }
    });

    bindClick(statusTypeView, new OnThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        statusTypePopup.show(statusTypeView, LeaveSignOptions.statusTypeLabels,
            BusinessSignUtils.indexOfPairKey(LeaveSignOptions.statusTypeOptions, statusTypeId),
            new OnItemClickListener() {
              @Override
              public void onItemClick(View v, int position) {
                Pair<Integer, String> opt = LeaveSignOptions.statusTypeOptions.get(position);
                if (opt != null) {
                  statusTypeId = opt.first;
                  statusTypeView.setText(opt.second);
                  searchRecords();
                }
              }
            });
      }
    });

    // Sets the starting labels from the initial keys. If no option matches, the text stays as it
    // is in the layout.
    for (Pair<Integer, String> p : LeaveSignOptions.signTypeOptions) {
      if (p.first == signTypeId) {
        signTypeView.setText(p.second);
      }
    }

    for (Pair<Integer, String> p : LeaveSignOptions.statusTypeOptions) {
      if (p.first == statusTypeId) {
        statusTypeView.setText(p.second);
      }
    }

    // callback is passed to the presenter, and its attachPresenter can replace this field with the
    // presenter it is given.
    presenter = new BusinessRecordsPresenter(new BusinessRepository(), callback);
    return view;
  }

  /**
   * Each call starts a fresh load: it hides the list, disables both filters and shows the loading
   * view until showData or showError runs.
   */
  private void searchRecords() {
    setContentVisible(false);
    // The keyword is trimmed; an empty box sends an empty string.
    presenter.loadBusinessRecords(UserSession.getOrg(), signTypeId, statusTypeId, searchBox
        .getEditableText().toString().trim());
  }

  private final ModelListView<BusinessRecordsPresenter, BusinessRecordsResult> callback =
      new ModelListView<BusinessRecordsPresenter, BusinessRecordsResult>() {

        @Override
        public String getTag() {
          return getFragmentId();
        }

        @Override
        public void attachPresenter(BusinessRecordsPresenter presenter) {
          // checkNotNull throws NullPointerException on null, so the field never holds null from
          // this path.
          BusinessRecordFragment.this.presenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public void showData(BusinessRecordsResult data) {
          // The whole result is kept, not only the list, so the map button and the sign callback
          // work on the data now shown.
          records = data;
          setContentVisible(true);
          adapter.setItems(data.list);
        }

        // Left empty because loading state is already handled by setContentVisible in
        // searchRecords, showData and showError.
        @Override
        public void setLoading(boolean isLoading) {}

        @Override
        public void showError() {
          // On error the list and filters come back but the adapter is not touched, so the
          // previous items stay visible.
          setContentVisible(true);
        }
      };

  @Override
  protected String getPageName() {
    return "BusinessRecordFragment";
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loads on the first display and again each time the page returns to the foreground; location
    // updates are started here too.
    searchRecords();
    LocationHelper.startLocation();
  }

  /**
   * Switches between the loading view and the list. Filters are disabled while a load is running.
   * The null checks let this run even when the views have not been assigned.
   */
  private void setContentVisible(boolean visiable) {
    if (visiable) {
      if (loadingView != null) {
        loadingView.setVisibility(View.GONE);
      }
      if (recordList != null) {
        recordList.setVisibility(View.VISIBLE);
      }
      if (signTypeView != null) {
        signTypeView.setEnabled(true);
      }
      if (statusTypeView != null) {
        statusTypeView.setEnabled(true);
      }
    } else {
      if (loadingView != null) {
        loadingView.setVisibility(View.VISIBLE);
      }
      if (recordList != null) {
        recordList.setVisibility(View.GONE);
      }
      if (signTypeView != null) {
        signTypeView.setEnabled(false);
      }
      if (statusTypeView != null) {
        statusTypeView.setEnabled(false);
      }
    }
  }

  /**
   * Search mode swaps the right title button and the search button for the search container. Both
   * directions clear the keyword.
   */
  private void setSearchMode(boolean enable) {
    if (enable) {
      searchContainer.setVisibility(View.VISIBLE);
      rightTitleButton.setVisibility(View.GONE);
      searchButton.setVisibility(View.GONE);
    } else {
      searchContainer.setVisibility(View.GONE);
      rightTitleButton.setVisibility(View.VISIBLE);
      searchButton.setVisibility(View.VISIBLE);
    }
    searchBox.setText("");
  }
}
