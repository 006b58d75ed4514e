/*
 * Submits a late record, given an org id, an available-record uuid and a memo, through the
 * business repository, and shows the reply string in a view. A loading indicator covers the
 * request and is cleared in both callbacks.
 */
package com.valrodor.uzenith.presenter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class PasswordChangePresenter {

    private final ModelView<PasswordChangePresenter, String> view;

    private final BusinessRepository repository;

    public PasswordChangePresenter(BusinessRepository repository, ModelView<PasswordChangePresenter, String> view) {
        this.view = checkNotNull(view, "View cannot be null!");
        this.repository = checkNotNull(repository, "Repository cannot be null!");
        // The view receives this presenter so it can start the submission.
        this.view.attachPresenter(this);
    }

    public void submitLateRecord(String orgId, String availableRecordUuid, String memo) {
        view.setLoading(true);
        repository.submitLateRecord(orgId, availableRecordUuid, memo, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                view.setLoading(false);
                // The server's reply string is handed to the view as its data.
                view.showData(data);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                ErrorHandler.showError(errorMessage);
                view.setLoading(false);
                view.showError();
            }
        }, view.getTag());
    }

}
