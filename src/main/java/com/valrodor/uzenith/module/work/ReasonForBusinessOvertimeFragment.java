/*
 * Takes a written reason for the business sign named by the "sign_id" argument and submits it
 * through PasswordPresenter2.submitLateForBusi. If the arguments or sign_id are missing, the page
 * finishes and returns no view. Reasons that are empty after trimming are rejected with a toast. A
 * successful submit closes the page.
 */
package com.valrodor.uzenith.module.work;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.PasswordPresenter2;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

public class ReasonForBusinessOvertimeFragment extends TitleBarFragment {

	private PasswordPresenter2 presenter;

	@Override
	protected boolean isTitleVisibleDefault() {
		return true;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		View mainView = inflater.inflate(R.layout.layout_reason_for_late, null, false);
		setTitle(getString(R.string.label_reason_for_business_overtime));

		if (getArguments() == null) {
			finish();
			return null;
		}

		final String signId = getArguments().getString("sign_id");

		if (TextUtils.isEmpty(signId)) {
			finish();
			return null;
		}

		final EditText inputContent = (EditText) $(mainView, R.id.input_content);
		final Button submitButton = (Button) $(mainView, R.id.submit);
		ViewHelper.setPressFeedback(submitButton);
		bindClick(submitButton, new OnThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				// Trimming makes whitespace-only input fail validation: "   " becomes "" and shows
				// the empty-reason toast.
				String reason = inputContent.getEditableText().toString().trim();
				if (validateReason(reason)) {
					presenter.submitLateForBusi(UserSession.getOrg(), signId, reason);
				}
			}
		});

		// Created after the click handler is bound; the handler reads the field when it is
		// clicked, so it uses this instance or one replaced by setPresenter.
		presenter = new PasswordPresenter2(new BusinessRepository(), callback);
		return mainView;
	}

	/**
	 * showError does nothing, so after a failed submit the page stays open with the typed reason
	 * intact.
	 */
	private ModelView<PasswordPresenter2,String> callback = new ModelView<PasswordPresenter2, String>() {
		@Override
		public void attachPresenter(PasswordPresenter2 presenter) {
			setPresenter(presenter);
		}

		@Override
		public void showData(String s) {
			onSubmitSuccess(s);
		}

		@Override
		public void setLoading(boolean loading) {
			showLoading(loading);
		}

		@Override
		public void showError() {

		}

		public void onSubmitSuccess(String result){
			finish();
		}

		public void setPresenter(PasswordPresenter2 presenter) {
			ReasonForBusinessOvertimeFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
		}

		@Override
		public String getTag() {
			return getFragmentId();
		}
	};

	private boolean validateReason(String reason) {
		boolean legal = true;
		if (TextUtils.isEmpty(reason)) {
			legal = false;
			ToastUtils.show(getActivity(), R.string.msg_empty_reason_for_business_overtime);
		}
		return legal;
	}

	@Override
	protected String getPageName() {
		return "ReasonForBusinessOvertimeFragment";
	}

}
