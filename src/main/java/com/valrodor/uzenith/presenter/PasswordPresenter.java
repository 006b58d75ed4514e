package com.valrodor.uzenith.presenter;

import com.google.common.base.Preconditions;
import com.valrodor.uzenith.base.ModelView;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.data.remote.UserRepository;

/**
 * Listens to user actions from the UI,
 * retrieves the data and updates the UI as required.
 */
public class PasswordPresenter {

    private final UserRepository repository;

    private final ModelView<PasswordPresenter, String> view;

    /**
     * Fields are assigned before attachPresenter, so the view may call changePassword as soon as
     * it is attached.
     */
    public PasswordPresenter(UserRepository repository, ModelView<PasswordPresenter, String> view) {
        this.view = Preconditions.checkNotNull(view, "View cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "Repository cannot be null!");

        this.view.attachPresenter(this);
    }

    /**
     * Arguments go to updatePassword in the order orgId, old password, new password. Swapping the
     * last two changes what the repository receives.
     */
    public void changePassword(String orgId, String oldPwd, String newPwd) {
        view.setLoading(true);
        repository.updatePassword(orgId, oldPwd, newPwd, new ResultCallback<String>() {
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
