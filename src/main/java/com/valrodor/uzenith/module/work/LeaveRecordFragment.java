/*
 * Lists the user's leave records, filtered by leave type and by status, and lets a pending leave
 * be cancelled after a confirm dialog. The type filter starts with one "all" entry whose key is
 * "0". loadConfigs then appends the remote configs and their names, and the two lists stay
 * index-aligned for the picker. Resuming or changing either filter calls reloadLeaves. It hides
 * the list, disables both filters and asks the presenter for leaves. The presenter answers through
 * viewCallback's showLeaves or showEmpty, which show the list again and re-enable the filters.
 */
package com.valrodor.uzenith.module.work;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.OnItemClickListener;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.common.view.PopupMenu;
import com.valrodor.uzenith.contract.LeaveListContract;
import com.valrodor.uzenith.data.model.Leave;
import com.valrodor.uzenith.data.model.LeaveConfig;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.dictionary.LeaveSignOptions;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.LeaveListPresenter;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.PageNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaveRecordFragment extends TitleBarFragment {

	private View titleRightView;

	private RecyclerView recordList;

	private LeaveRecordAdapter adapter;

	private View loadingView;

	private TextView typeView;

	private TextView statusView;

	private PopupMenu typePicker;

	private PopupMenu statusPicker;

	/**
	 * Field copy of the latest result handed to the adapter; showLeaves and showEmpty clear and
	 * refill it in place.
	 */
	private List<Leave> leaves = Collections.synchronizedList(new ArrayList<Leave>());

	/**
	 * Index i here must describe the same entry as index i in typeNames, because the type picker
	 * shows typeNames but the click reads leaveConfigs.get(i).
	 */
	private List<LeaveConfig> leaveConfigs = Collections.synchronizedList(new ArrayList<LeaveConfig>());

	private List<String> typeNames = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Key of the selected leave type; "0" is the prepended "all" entry.
	 */
	private String typeKey;

	/**
	 * Holds the first value of a statusTypeOptions pair rather than a list position;
	 * indexOfPairKey turns it back into a picker index.
	 */
	private int statusIndex = 0;

	private LeaveListContract.LeaveListActions presenter;

	@Override
	protected boolean isTitleVisibleDefault() {
		return true;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		setTitleBarVisible(false);
		View mainView = inflater.inflate(R.layout.layout_leave_record, null);

		View titleLeft = $(mainView, R.id.title_bar_left);
		titleRightView = $(mainView, R.id.title_bar_right);
		recordList = (RecyclerView) $(mainView, R.id.leave_record_list);
		loadingView = $(mainView, R.id.leave_loading);
		typeView = (TextView) $(mainView, R.id.leave_type);
		statusView = (TextView) $(mainView, R.id.leave_status_type);

		typePicker = new PopupMenu(getActivity());
		statusPicker = new PopupMenu(getActivity());

		bindClick(titleLeft, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				finish();
			}
		});
		bindClick(titleRightView, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				PageNavigator.startSinglePage(LeaveRecordFragment.this, ApplyLeaveFragment.class, null);
			}
		});

		recordList.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new LeaveRecordAdapter();
		// Only taps on the leave_cancel view act; the leave is deleted through the presenter only
		// after the user confirms.
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				final Leave leave = (Leave) adapter.getItem(position);
				if (leave != null) {
					switch (view.getId()) {
						case R.id.leave_cancel:
							DialogUtils.showSimpleConfirmDialog(getActivity(), getString(R.string.tip_cancel_confirm), new DialogUtils.ConfirmCallback() {
								@Override
								public void onConfirm() {
									presenter.onLeaveDeleted(UserSession.getOrg(), leave.uuid);
								}

								@Override
								public void onCancel() {

								}
							});
							break;
					}
				}
			}
		});
		recordList.setAdapter(adapter);

		// Added before any remote configs, so the "all" entry is always at index 0 of both filter
		// lists.
		LeaveConfig defaultConfig = new LeaveConfig();
		defaultConfig.name = getString(R.string.leave_type_all);
		defaultConfig.key = "0";
		leaveConfigs.add(defaultConfig);

		// This replaces the field with the list returned by leaveConfigNames; names appended later
		// by loadConfigs go into that list.
		typeNames = BusinessSignUtils.leaveConfigNames(leaveConfigs);
		typeKey = "0";
		loadConfigs();

		bindClick(typeView, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				typePicker.show(typeView, typeNames, BusinessSignUtils.indexOfLeaveKey(leaveConfigs, typeKey), new OnItemClickListener() {
					@Override
					public void onItemClick(View view, int i) {
						LeaveConfig leaveConfig = leaveConfigs.get(i);
						if (leaveConfig != null) {
							typeKey = leaveConfig.key;
							typeView.setText(leaveConfig.name);
							reloadLeaves();
						}
					}
				});
			}
		});

		bindClick(statusView, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				statusPicker.show(statusView, LeaveSignOptions.statusTypeLabels, BusinessSignUtils.indexOfPairKey(LeaveSignOptions.statusTypeOptions, statusIndex), new OnItemClickListener() {
					@Override
					public void onItemClick(View view, int i) {
						Pair<Integer, String> statusType = LeaveSignOptions.statusTypeOptions.get(i);
						if (statusType != null) {
							statusIndex = statusType.first;
							statusView.setText(statusType.second);
							reloadLeaves();
						}
					}
				});
			}
		});

		// Sets the initial labels from typeKey "0" and the starting statusIndex; a key or status
		// that matches no entry leaves the label unchanged.
		for (LeaveConfig config : leaveConfigs) {
			if (!TextUtils.isEmpty(config.key) && config.key.equals(typeKey)) {
				typeView.setText(config.name);
			}
		}

		for (Pair<Integer, String> statusType : LeaveSignOptions.statusTypeOptions) {
			if (statusType.first == statusIndex) {
				statusView.setText(statusType.second);
			}
		}

		// Created last, after viewCallback is in place. attachPresenter may later replace it, and
		// checkNotNull throws if it is passed null.
		presenter = new LeaveListPresenter(new BusinessRepository(), viewCallback);

		return mainView;
	}

	/**
	 * Configs and names are appended only when both lists arrive non-null; on failure the picker
	 * keeps only the "all" entry.
	 */
	private void loadConfigs() {
		BusinessSignUtils.loadLeaveConfigs(getFragmentId(), new BusinessSignUtils.LeaveConfigCallback() {
			@Override
			public void onLoaded(List<LeaveConfig> configs, List<String> names) {
				if (configs != null && names != null) {
					leaveConfigs.addAll(configs);
					typeNames.addAll(names);
				}
			}

			@Override
			public void onLoadFailed() {

			}
		});
	}

	private LeaveListContract.LeaveListView viewCallback = new LeaveListContract.LeaveListView() {
		@Override
		public void attachPresenter(LeaveListContract.LeaveListActions actions) {
			presenter = com.google.common.base.Preconditions.checkNotNull(actions);
		}

		@Override
		public void showLeaves(List<Leave> leaves) {
			// The list is shown again even when leaves is null; in that case the adapter keeps its
			// previous items.
			setListVisible(true);

			if (leaves != null) {
				LeaveRecordFragment.this.leaves.clear();
				LeaveRecordFragment.this.leaves.addAll(leaves);

				adapter.setItems(LeaveRecordFragment.this.leaves);
			}
		}

		@Override
		public void showEmpty() {
			setListVisible(true);

			LeaveRecordFragment.this.leaves.clear();
			adapter.setItems(LeaveRecordFragment.this.leaves);
		}

		@Override
		public void setLoading(boolean loading) {

		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public void retry() {
			reloadLeaves();
		}

		@Override
		public String getTag() {
			return getFragmentId();
		}
	};

	/**
	 * Disabling the filters during the request stops a second filter change until showLeaves or
	 * showEmpty re-enables them. Calling this from onResume also refreshes the list after
	 * returning from ApplyLeaveFragment.
	 */
	private void reloadLeaves() {
		setListVisible(false);
		presenter.onLeaveCancelled(UserSession.getOrg(), typeKey, statusIndex);
	}

	@Override
	protected String getPageName() {
		return "BusinessRecordFragment";
	}

	@Override
	public void onResume() {
		super.onResume();

		reloadLeaves();
	}

	/**
	 * Each view is null-checked, so this can run even when a view has not been set.
	 */
	private void setListVisible(boolean visible) {
		if (visible) {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}

			if (recordList != null) {
				recordList.setVisibility(View.VISIBLE);
			}

			if (typeView != null) {
				typeView.setEnabled(true);
			}

			if (statusView != null) {
				statusView.setEnabled(true);
			}
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}

			if (recordList != null) {
				recordList.setVisibility(View.GONE);
			}

			if (typeView != null) {
				typeView.setEnabled(false);
			}

			if (statusView != null) {
				statusView.setEnabled(false);
			}
		}
	}

}
