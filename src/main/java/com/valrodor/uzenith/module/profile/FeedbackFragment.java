/*
 * Collects free-text feedback and submits it for the current organization, then closes the screen
 * once the presenter reports success. A throttled click on the submit button trims the text and
 * rejects it when empty. Otherwise it either stores the text that follows a fixed prefix as a
 * preference value, or hands the text to the VerifyCodePresenter created at the end of
 * getContentView. Results arrive through feedbackCallback.
 */
package com.valrodor.uzenith.module.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.common.view.OnThrottledClickListener;
import com.valrodor.uzenith.data.remote.UserRepository;
import com.valrodor.uzenith.module.TitleBarFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.VerifyCodePresenter;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.ViewHelper;

/**
 * 反馈界面
 */
public class FeedbackFragment extends TitleBarFragment {
    private VerifyCodePresenter feedbackPresenter;
    private ModelView<VerifyCodePresenter, String> feedbackCallback = new ModelView<VerifyCodePresenter, String>() {
        @Override
        public void setLoading(boolean isLoading) {
            showLoading(isLoading);
        }

        @Override
        public void showData(String data) {
            // Uses the application-wide context rather than the activity for the toast, and the
            // screen is closed right after it.
            ToastUtils.show(UZenithApplication.sGlobalContext, getString(R.string.msg_feedback_success));
            finish();
        }

        // Nothing happens on error, so the screen and the typed text stay as they were.
        @Override
        public void showError() {
        }

        @Override
        public void attachPresenter(VerifyCodePresenter presenter) {
            feedbackPresenter = Preconditions.checkNotNull(presenter);
        }

        @Override
        public String getTag() {
            return getFragmentId();
        }
    };

    @Override
    protected boolean isTitleVisibleDefault() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.layout_feedback, null, false);
        setTitle(getString(R.string.label_feedback));
        final EditText contentInput = (EditText) $(contentView, R.id.input_content);
        Button submitButton = (Button) $(contentView, R.id.submit);
        ViewHelper.setPressFeedback(submitButton);
        bindClick(submitButton, new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Trimming happens first, so input made only of whitespace counts as empty.
                String input = contentInput.getEditableText().toString().trim();
                if (isContentValid(input)) {
                    // 以特定前缀开头时, 解析出后面的URL并保存到sp, 用于加载H5
                    if (input.startsWith("$testuser$")) {
                        // Because startsWith has already matched, indexOf returns 0 and the
                        // substring starts right after the 10-character prefix. For example,
                        // "$testuser$abc" stores "abc" under key "ul". This branch sends nothing
                        // and shows no message.
                        PreferenceUtils.putString("ul", new String(input.substring(input.indexOf("$testuser$") + "$testuser$".length())));
                    } else
                        feedbackPresenter.submitFeedback(UserSession.getOrg(), input);
                }
            }
        });
        // The listener above reads this field only when clicked, so assigning it after the
        // listener is bound is enough.
        feedbackPresenter = new VerifyCodePresenter(new UserRepository(), feedbackCallback);
        return contentView;
    }

    /**
     * Shows a toast and returns false for null or empty text. Any other text passes.
     */
    private boolean isContentValid(String content) {
        boolean valid = true;
        if (TextUtils.isEmpty(content)) {
            valid = false;
            ToastUtils.show(getActivity(), R.string.msg_empty_feedback);
        }
        return valid;
    }

    @Override
    protected String getPageName() {
        return "FeedbackFragment";
    }
}
