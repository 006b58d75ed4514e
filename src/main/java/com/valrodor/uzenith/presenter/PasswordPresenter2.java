/*
 * Sends BusinessRepository.submitLateForBusi with orgId, busiOutUuid and memo and reports the
 * outcome on a ModelView. Loading is shown while the request runs. Success hands the String detail
 * to showData, and failure toasts the message through ErrorHandler and calls showError.
 */
package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;

public class PasswordPresenter2 {
    private final ModelView<PasswordPresenter2, String> view;
    private final BusinessRepository repository;

    public PasswordPresenter2(BusinessRepository repository, ModelView<PasswordPresenter2, String> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");
        this.view.attachPresenter(this);
    }

    public void submitLateForBusi(String orgId, String busiOutUuid, String memo) {
        view.setLoading(true);

        repository.submitLateForBusi(orgId, busiOutUuid, memo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                view.setLoading(false);
                // data is the detail text that ApiCallback produced for TypeToken<String>, and it
                // is never null, since a missing result goes to onError instead.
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
