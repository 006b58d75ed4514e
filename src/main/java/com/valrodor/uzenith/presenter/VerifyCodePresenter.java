package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class VerifyCodePresenter {

    private UserRepository repository;

    private ModelView<VerifyCodePresenter, String> view;

    /**
     * Fields are assigned before attachPresenter, so the view may call submitFeedback as soon as
     * it is attached.
     */
    public VerifyCodePresenter(UserRepository repository, ModelView<VerifyCodePresenter, String> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    public void submitFeedback(String orgId, String content) {
        view.setLoading(true);
        repository.submitFeedback(orgId, content, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                view.showData(data);
            }

            @Override
            public void onError(int code, String message) {
                ErrorHandler.showError(message);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }
}
