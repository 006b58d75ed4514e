/*
 * Base fragment that turns lifecycle and visibility events into page tracking and analytics hooks.
 * It also gives subclasses helpers for clicks, view lookup, a loading dialog and finishing the
 * host. Page names come from getPageName with "Fragment" removed. Resume and pause track only
 * while the user-visible hint is true, and once onCreate has run, setUserVisibleHint drives both
 * tracking and onVisibleToUserChanged. Requests tagged with getFragmentId are cancelled on stop.
 */
package com.valrodor.uzenith.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrodor.uzenith.logic.api.VolleyRequests;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.TrackingUtils;

@Instrumented
public abstract class BaseFragment extends Fragment {
	/**
	 * setUserVisibleHint can arrive before onCreate; such early calls only update the hint and
	 * trigger no tracking.
	 */
	private boolean mCreated = false;
	/**
	 * Cleared by the first handled visibility change, so only that call passes firstDisplay as
	 * true.
	 */
	private boolean mFirstDisplay = true;
	private Dialog mLoading;

	private AccountManager mBackHandledInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCreated = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host implementing AccountManager is told in every onStart; the reference is dropped in
		// onDestroy.
		if (getActivity() instanceof AccountManager) {
			mBackHandledInterface = (AccountManager) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mBackHandledInterface != null) {
			mBackHandledInterface.onFragmentAttached(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBackHandledInterface = null;
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		if (getUserVisibleHint()) {
			// Tracked only while the hint is visible; e.g. a page named HomeFragment is tracked as
			// "Home".
			TrackingUtils.startPageTrack(getPageName().replace("Fragment", ""));
		}
	}

	@Override
	public void onPause() {
		VdsAgent.onFragmentPause(this);
		super.onPause();
		if (getUserVisibleHint()) {
			TrackingUtils.endPageTrack(getPageName().replace("Fragment", ""));
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		if (mCreated) {
			if (isVisibleToUser) {
				TrackingUtils.startPageTrack(getPageName().replace("Fragment", ""));
			} else {
				TrackingUtils.endPageTrack(getPageName().replace("Fragment", ""));
			}
			if (mFirstDisplay) {
				mFirstDisplay = false;
				onVisibleToUserChanged(isVisibleToUser, true);
			} else {
				onVisibleToUserChanged(isVisibleToUser, false);
			}
		}
	}

	protected abstract String getPageName();

	@Override
	public void onStop() {
		// Only requests tagged with getFragmentId are cancelled here.
		VolleyRequests.cancelRequests(getFragmentId());
		super.onStop();
	}

	protected void onVisibleToUserChanged(boolean isVisibleToUser, boolean firstDisplay) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onBackPressed() {
		return false;
	}

	protected void bindClick(View view, View.OnClickListener click) {
		try {
			if (view != null) {
				view.setOnClickListener(click);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void finish() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().finish();
		}
	}

	/**
	 * 在指定view中查找子控件.
	 */
	protected <T extends View> T $(View view, int idRes) {
		return (T) view.findViewById(idRes);
	}

	/**
	 * Keeps at most one dialog: showing again while mLoading is set does nothing, and hiding
	 * clears it so the next show creates a new one.
	 */
	protected void showLoading(boolean isShow) {
		if (isShow) {
			// 如果Activity已经在finish状态,不再显示新的Loading对话框.
			if (mLoading == null && getActivity() != null && !getActivity().isFinishing()) {
				mLoading = DialogUtils.showLoadingDialog((Context) getActivity());
			}
		} else {
			if (mLoading != null) {
				DialogUtils.dismissDialog(mLoading);
				mLoading = null;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this,hidden);
	}

	protected String getFragmentId(){
		// The full class name, so every instance of one subclass shares a single request tag.
		return  getClass().getName();
	}
}
