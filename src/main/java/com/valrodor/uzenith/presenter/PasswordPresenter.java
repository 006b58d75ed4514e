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
     * Arguments go to registerUser in the order old passcode, new passcode, userId. Swapping the
     * first two changes what the repository receives.
     */
    public void changePassword(String oldPasscode, String newPasscode, String userId) {
        view.setLoading(true);
        repository.registerUser(oldPasscode, newPasscode, userId, new ResultCallback<String>() {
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
