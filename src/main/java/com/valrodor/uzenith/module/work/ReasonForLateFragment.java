/*
 * Screen where the user types a reason for a late sign record, named by the "sign_id" argument,
 * and submits it to the presenter. getContentView checks the arguments, wires the submit button
 * and creates the presenter with a callback. The presenter reports through that callback: loading
 * drives the loading indicator, a result closes the screen, and an error does nothing, so the form
 * stays open for another try.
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
import com.valrodor.uzenith.presenter.PasswordChangePresenter;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

public class ReasonForLateFragment extends TitleBarFragment {

    /**
     * showError is left empty, so on failure the screen stays open with the typed reason intact.
     */
    private ModelView<PasswordChangePresenter, String> callback = new ModelView<PasswordChangePresenter, String>() {
        @Override
        public void setLoading(boolean loading) {
            showLoading(loading);
        }

        @Override
        public void showData(String data) {
            finish();
        }

        @Override
        public void showError() {
        }

        @Override
        public void attachPresenter(PasswordChangePresenter presenter) {
            // Replaces the presenter; checkNotNull throws NullPointerException if given null.
            ReasonForLateFragment.this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.layout_reason_for_late, null, false);
        setTitle(getString(R.string.label_reason_for_late));

        // Missing arguments or an empty sign_id close the screen and return no content view
        // instead of showing a form without a record to submit for.
        if (getArguments() == null) {
            finish();
            return null;
        }

        final String signId = getArguments().getString("sign_id");
        if (TextUtils.isEmpty(signId)) {
            finish();
            return null;
        }

        final EditText inputView = (EditText) $(rootView, R.id.input_content);
        Button submitView = (Button) $(rootView, R.id.submit);
        ViewHelper.setPressFeedback(submitView);
        bindClick(submitView, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The input is trimmed, so a reason of only spaces counts as empty.
                String reason = inputView.getEditableText().toString().trim();
                if (isReasonValid(reason)) {
                    // presenter is set before getContentView returns, which is before the button
                    // can be tapped.
                    presenter.submitLateRecord(UserSession.getOrg(), signId, reason);
                }
            }
        });

        presenter = new PasswordChangePresenter(new BusinessRepository(), callback);
        return rootView;
    }

    private PasswordChangePresenter presenter;

    /**
     * An empty reason shows a toast and gives false; anything else gives true.
     */
    private boolean isReasonValid(String reason) {
        boolean valid = true;
        if (TextUtils.isEmpty(reason)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_empty_reason_for_late);
        }
        return valid;
    }

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "ReasonForLateFragment";
    }
}
